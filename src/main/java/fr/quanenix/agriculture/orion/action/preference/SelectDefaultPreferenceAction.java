/*
 * Marks the one selected item as the default preference by sending a "SET_DEFAULT_PREFERENCE"
 * controller event with that item as its payload. An empty selection raises a RuleException built
 * from a one-message RuleReport. More than one selected item raises an OrionRuntimeException
 * instead. If processing the event fails, the error is logged and rethrown, and a refresh runs
 * either way.
 */
package fr.quanenix.agriculture.orion.action.preference;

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

public class SelectDefaultPreferenceAction extends BusinessAction {

	public Logger LOGGER = LoggerFactory.getLogger(SelectDefaultPreferenceAction.class);

	/**
     * @return Object
     * @exception Exception
     */
    @Override
    public Object execute() throws Exception {
        Collection selection = getController().getSelection();
        if (selection.isEmpty()) {
            RuleReport ruleReport = new RuleReport();
            RuleMessage ruleMessage = new RuleMessage(Messages.getMessage("action.navigation.BusinessLinkAction.selectOneItem"));
            ruleReport.addMessage(ruleMessage);
            RuleException exception = new RuleException(ruleReport);
            throw exception;
        }
        // Only a selection of size exactly one reaches the event below.
        if (selection.size() > 1) {
            throw new OrionRuntimeException(Messages.getMessage("action.navigation.BusinessLinkAction.manyItemSelected"));
        }
        try {
            ControllerEvent controllerEvent = new ControllerEvent(getController(), "SET_DEFAULT_PREFERENCE", selection.iterator().next());
            getController().processControllerEvent(controllerEvent);
        } catch (Exception e) {
        	LOGGER.error("Erreur lors de la selection de la préférence par défaut", e);
            throw e;
        } finally {
            // Runs whether the event succeeded or threw, before any exception leaves the method.
            doRefresh();
        }
        // Reached only when the event was processed without error.
        return super.execute();
    }

}
