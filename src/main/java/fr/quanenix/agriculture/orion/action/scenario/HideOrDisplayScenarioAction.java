/*
 * Sends the controller a SET_HIDDEN_SCENARIO event carrying the one selected scenario, and leaves
 * the controller to change whether it is hidden or displayed. Exactly one item must be selected.
 * With none the action throws a RuleException; with several it throws an OrionRuntimeException.
 * The view is refreshed after the event whether it fails or not, then the base execute runs.
 */
package fr.quanenix.agriculture.orion.action.scenario;

import fr.quanenix.agriculture.orion.OrionRuntimeException;
import fr.quanenix.agriculture.orion.action.BusinessAction;
import fr.quanenix.agriculture.orion.event.ControllerEvent;
import fr.quanenix.agriculture.orion.i18n.Messages;
import fr.quanenix.agriculture.orion.message.RuleMessage;
import fr.quanenix.agriculture.orion.message.RuleReport;
import fr.quanenix.agriculture.orion.rule.RuleException;

import java.util.Collection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Action permettant d'afficher ou masquer un scenario
 */
public class HideOrDisplayScenarioAction extends BusinessAction {

    /**
     * Used only on the error path of execute, to log a failed event before rethrowing it.
     */
    public Logger LOGGER = LoggerFactory.getLogger(HideOrDisplayScenarioAction.class);

    /*
     * ({@inheritDoc}
     */
    @Override
    public Object execute() throws Exception {

        // Récupération des items dans la liste
        final Collection selection = getController().getSelection();

        // Vérification des items séléctionnés
        if (selection.isEmpty()) {
            // An empty selection produces a RuleReport with a single message, thrown as a
            // RuleException.
            final RuleReport ruleReport = new RuleReport();
            final RuleMessage ruleMessage =
                    new RuleMessage(Messages.getMessage("action.navigation.BusinessLinkAction.selectOneItem"));
            ruleReport.addMessage(ruleMessage);
            throw new RuleException(ruleReport);

        } else {
            if (selection.size() > 1) {
                // A selection of more than one item is refused, so the event always receives a
                // single scenario.
                throw new OrionRuntimeException(Messages.getMessage("action.navigation.BusinessLinkAction.manyItemSelected"));
            }

            // On appelle l'évènement SET_HIDDEN_SCENARIO du controller et on le laisse faire
            try {
                // The only selected element is passed as the event payload.
                ControllerEvent controllerEvent =
                        new ControllerEvent(getController(), "SET_HIDDEN_SCENARIO", selection.iterator().next());
                getController().processControllerEvent(controllerEvent);
            } catch (Exception e) {
                LOGGER.error("Erreur lors de la selection du critère masqué ou affiché du scénario", e);
                // The exception is rethrown as is after logging, so callers still see the failure.
                throw e;
            } finally {
                // The refresh runs whether the event succeeded or threw, but the selection checks
                // above skip it because they throw before the try.
                doRefresh();
            }
        }

        // Reached only when the event succeeded; unlike the duplication action, this one ends by
        // delegating to the base execute.
        return super.execute();
    }
}
