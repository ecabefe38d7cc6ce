/*
 * Makes the single selected preference the default by sending a SET_DEFAULT_PREFERENCE event to
 * the current controller. An empty selection is reported as a rule error, and more than one item
 * as a runtime error. Both checks happen before any event is sent. The view is refreshed whether
 * or not the controller succeeds, and any failure is logged and rethrown.
 */
package fr.quanenix.agriculture.orion.action.preference.query;

import fr.quanenix.agriculture.o2.transaction.Transactional;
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

@Deprecated
public class SelectDefaultQueryPreferenceAction extends BusinessAction {
	public Logger LOGGER = LoggerFactory.getLogger(SelectDefaultQueryPreferenceAction.class);

	@Override
	@Transactional
	public Object execute() throws Exception {
		Collection selection = getController().getSelection();
		if (selection.isEmpty()) {
			// Wrapping the message in a RuleReport sends this case through the rule-exception path
			// rather than a plain runtime error.
			RuleReport ruleReport = new RuleReport();
			RuleMessage ruleMessage = new RuleMessage(Messages.getMessage("action.navigation.BusinessLinkAction.selectOneItem"));
			ruleReport.addMessage(ruleMessage);
			throw new RuleException(ruleReport);
		}

		if (selection.size() > 1) {
			throw new OrionRuntimeException(Messages.getMessage("action.navigation.BusinessLinkAction.manyItemSelected"));
		}

		try {
			// Lance le Controlleur avec l'evenement SET_DEFAULT_PREFERENCE
			// portant l'element selectionne
			ControllerEvent controllerEvent = new ControllerEvent(getController(), "SET_DEFAULT_PREFERENCE", selection.iterator().next());
			getController().processControllerEvent(controllerEvent);
		} catch (Exception e) {
			LOGGER.error("Erreur lors de la selection de la préférence par défaut", e);
			throw e;
		} finally {
			// Runs after both success and failure, so the view is refreshed even while the
			// rethrown exception propagates.
			doRefresh();
		}
		// Reached only when the controller processed the event without throwing.
		return super.execute();
	}
}
