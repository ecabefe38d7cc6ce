package fr.quanenix.agriculture.orion.scenario;

/**
 * Represents the items of the table scen_scenario_item. These items are used by
 * the scenarios
 * 
 */
public class ScenarioItemScenario extends ScenarioItem {

	public ScenarioItemScenario() {
		// Delegates with null, so all copied fields stay null.
		this(null);
	}
	
	public ScenarioItemScenario(ScenarioItem copy) {
		// Accepts any ScenarioItem, so an item of another kind can be turned into this kind while
		// keeping its entity, junction code and index.
		super(copy);
	}

}
