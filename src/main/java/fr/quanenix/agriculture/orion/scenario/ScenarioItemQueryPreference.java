package fr.quanenix.agriculture.orion.scenario;

/**
 * Represents the items of the table scen_query_preference_item. These items are
 * used by the scenarios
 * 
 */
public class ScenarioItemQueryPreference extends ScenarioItem {

	public ScenarioItemQueryPreference() {
		// Delegates with null, so all copied fields stay null.
		this(null);
	}
	
	public ScenarioItemQueryPreference(ScenarioItem copy) {
		// Accepts any ScenarioItem, so an item of another kind can be turned into this kind while
		// keeping its entity, junction code and index.
		super(copy);
	}

}
