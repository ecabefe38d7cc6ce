/*
 * Appends a new, blank criterion to the scenario being edited in the scenario form, then hands
 * control to the base action. The criterion is added to the list held by the form's model and
 * numbered after the existing ones.
 */
package fr.quanenix.agriculture.orion.action.scenario;

import fr.quanenix.agriculture.orion.action.BusinessAction;
import fr.quanenix.agriculture.orion.controller.scenario.ScenarioFormController;
import fr.quanenix.agriculture.orion.i18n.Messages;
import fr.quanenix.agriculture.orion.model.ScenarioModel;
import fr.quanenix.agriculture.orion.scenario.ScenarioItem;

import java.util.List;

/**
 * Ajoute un critère au scénario sélectionné
 */
public class AddScenarioItemAction extends BusinessAction {

    /**
     * Constructeur par défaut
     */
    public AddScenarioItemAction() {
        // Label, tooltip and icon are all read from message keys, so the text and image come from
        // the i18n resources.
        this.setLabel(Messages.getMessage("action.query.AddScenarioItemAction.label"));
        this.setTooltip(Messages.getMessage("action.query.AddScenarioItemAction.tooltip"));
        this.setIcon(Messages.getMessage("action.query.AddScenarioItemAction.icon"));

    }

    /*
     * ({@inheritDoc}
     */
    @Override
    public Object execute() throws Exception {

        // Ajoute un ScenarioItem à la liste contenu dans le model
        ScenarioFormController vc = (ScenarioFormController) this.getController();

        // The casts require the action to be bound to a ScenarioFormController whose model is a
        // ScenarioModel; otherwise a ClassCastException is thrown.
        ScenarioModel scenarioModel = (ScenarioModel) vc.getModel();

        List scenarioItemsList = scenarioModel.getScenarioItems();

        ScenarioItem scenarioItem = new ScenarioItem();

        // The index is the size before the add, so items stay numbered from zero without gaps;
        // with three items present the new one gets index 3.
        scenarioItem.setIndex(scenarioItemsList.size());

        scenarioItemsList.add(scenarioItem);

        return super.execute();
    }
}
