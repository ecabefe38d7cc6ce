/*
 * Copies the controller's current selection: execute rejects an empty selection with a rule error,
 * then hands the copy to the controller as an event that carries this action, and finally returns
 * the inherited execute result.
 */
package fr.quanenix.agriculture.orion.action.business;

import fr.quanenix.agriculture.o2.transaction.Transactional;
import fr.quanenix.agriculture.orion.Controller;
import fr.quanenix.agriculture.orion.action.BusinessAction;
import fr.quanenix.agriculture.orion.event.ControllerEvent;
import fr.quanenix.agriculture.orion.i18n.Messages;
import fr.quanenix.agriculture.orion.message.RuleMessage;
import fr.quanenix.agriculture.orion.message.RuleReport;
import fr.quanenix.agriculture.orion.rule.RuleException;

import java.util.Collection;

public class CopyAction extends BusinessAction {
	
	public CopyAction() {
		setOutcome(null);
		setLabel(Messages.getMessage("action.business.CopyAction.label"));
		setTooltip(Messages.getMessage("action.business.CopyAction.tooltip"));
		setIcon(Messages.getMessage("action.business.CopyAction.icon"));
	}
	
	@Override
	@Transactional
	public Object execute() throws Exception {
		
		// check the selection (not empty)
		Collection selection = getController().getSelection();
		// An empty selection stops execution here, before any event is sent; the report carries a
		// single localized message.
		if (selection.isEmpty()) {
			RuleReport ruleReport = new RuleReport();
			RuleMessage ruleMessage = new RuleMessage(Messages.getMessage("message.Messages.emptySelectionError"));
			ruleReport.addMessage(ruleMessage);
			throw new RuleException(ruleReport);
		}
		
		// Launch the event
		Controller controller = getController();
		ControllerEvent controllerEvent =
			new ControllerEvent(controller, "do copy objectS", this);
		// The controller does the copying itself; this action only passes itself along as the
		// event payload.
		controller.processControllerEvent(controllerEvent);
		
		return super.execute();
	}

}
