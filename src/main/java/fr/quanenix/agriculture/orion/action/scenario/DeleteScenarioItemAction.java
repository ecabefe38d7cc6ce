/*
 * Removes every criterion flagged as selected from the scenario being edited. It rebuilds the list
 * from the unselected items, renumbers them, and stores the new list in the model before the base
 * action runs.
 */
package fr.quanenix.agriculture.orion.action.scenario;

import fr.quanenix.agriculture.orion.action.BusinessAction;
import fr.quanenix.agriculture.orion.controller.scenario.ScenarioFormController;
import fr.quanenix.agriculture.orion.i18n.Messages;
import fr.quanenix.agriculture.orion.model.ScenarioModel;
import fr.quanenix.agriculture.orion.scenario.ScenarioItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Supprime une critère du scénario sélectionné
 */
public class DeleteScenarioItemAction extends BusinessAction {

    /**
     * Constructeur par défaut
     */
    public DeleteScenarioItemAction() {
        this.setLabel(Messages.getMessage("action.query.DeleteScenarioItemAction.label"));
        this.setTooltip(Messages.getMessage("action.query.DeleteScenarioItemAction.tooltip"));
        this.setIcon(Messages.getMessage("action.query.DeleteScenarioItemAction.icon"));
    }

    /*
     * ({@inheritDoc}
     */
    @Override
    public Object execute() throws Exception {

        // Supprime un ScenarioItem de la liste contenu dans le model
        ScenarioFormController vc = (ScenarioFormController) this.getController();

        ScenarioModel scenarioModel = (ScenarioModel) vc.getModel();

        List scenarioItemsList = scenarioModel.getScenarioItems();

        // A fresh list is built instead of removing while iterating, which avoids a
        // ConcurrentModificationException on the source list.
        List scenarioItemsListNew = new ArrayList();

        for (Object o : scenarioItemsList) {
            // Every element of the model list must be a ScenarioItem, or the cast fails.
            ScenarioItem scenarioItem = (ScenarioItem) o;

            if (!scenarioItem.isSelected()) {
                // The index is read from the new list before adding, so survivors are renumbered
                // without gaps; from items 0, 1, 2 with 1 selected, item 0 keeps 0 and item 2
                // becomes 1.
                scenarioItem.setIndex(scenarioItemsListNew.size());
                scenarioItemsListNew.add(scenarioItem);
            }
        }

        // If every item was selected the model receives an empty list; if none was, it receives
        // the same items.
        scenarioModel.setScenarioItems(scenarioItemsListNew);

        return super.execute();
    }
}
