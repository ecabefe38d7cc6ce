/*
 * Duplicates the one scenario selected in the controller's list. It sends the controller a
 * SCENARIO_DUPLICATE_FROM_VIEW event carrying that scenario, and the controller's event handling
 * does the copy. The view is refreshed after the event whether it succeeds or fails, and the
 * action then returns its outcome.
 */
package fr.quanenix.agriculture.orion.action.scenario;

import fr.quanenix.agriculture.orion.OrionRuntimeException;
import fr.quanenix.agriculture.orion.action.business.CopyAction;
import fr.quanenix.agriculture.orion.event.ControllerEvent;
import fr.quanenix.agriculture.orion.i18n.Messages;
import fr.quanenix.agriculture.orion.message.RuleMessage;
import fr.quanenix.agriculture.orion.message.RuleReport;
import fr.quanenix.agriculture.orion.rule.RuleException;

import java.util.Collection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Action permettant de dupliquer un scenario
 */
public class DuplicateScenarioAction extends CopyAction {

    /**
     * Logger
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(DuplicateScenarioAction.class);

    @Override
    public Object execute() throws Exception {

        LOGGER.trace("Duplicating scenario");

        // Récupération des items dans la liste
        final Collection selection = getController().getSelection();

        // Vérification des items séléctionnés
        if (selection.isEmpty()) {
            // An empty selection is reported as a rule violation: a RuleReport holding one
            // message, wrapped in a RuleException.
            final RuleReport ruleReport = new RuleReport();
            final RuleMessage ruleMessage =
                    new RuleMessage(Messages.getMessage("action.navigation.BusinessLinkAction.selectOneItem"));
            ruleReport.addMessage(ruleMessage);
            throw new RuleException(ruleReport);

        } else {
            if (selection.size() > 1) {
                // Several selected items are rejected with a runtime exception instead, so only a
                // selection of exactly one reaches the event.
                throw new OrionRuntimeException(Messages.getMessage("action.navigation.BusinessLinkAction.manyItemSelected"));
            }

            // On appelle l'évènement SCENARIO_DUPLICATE_FROM_VIEW du controller et on le laisse faire
            try {
                // The single selected element becomes the event payload.
                ControllerEvent controllerEvent =
                        new ControllerEvent(getController(), "SCENARIO_DUPLICATE_FROM_VIEW", selection.iterator().next());
                getController().processControllerEvent(controllerEvent);
            } catch (Exception e) {
                // The error is logged and then rethrown unchanged, so the caller still receives
                // it.
                LOGGER.error("Erreur lors de la duplication du scénario", e);
                throw e;
            } finally {
                // The refresh runs on success and on failure of the event, but not when validation
                // threw earlier, since those exceptions are raised outside this try.
                doRefresh();
            }
        }

        // The outcome is returned directly; CopyAction's own execute is not called here.
        return this.getOutcome();
    }
}
