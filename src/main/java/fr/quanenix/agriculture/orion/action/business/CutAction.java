/*
 * Cuts the controller's current selection behind a JavaScript confirmation: execute rejects an
 * empty selection with a rule error, sends a cut event carrying this action to the controller,
 * then returns the inherited execute result.
 */
package fr.quanenix.agriculture.orion.action.business;

import fr.quanenix.agriculture.o2.transaction.Transactional;
import fr.quanenix.agriculture.orion.action.BusinessAction;
import fr.quanenix.agriculture.orion.event.ControllerEvent;
import fr.quanenix.agriculture.orion.i18n.Messages;
import fr.quanenix.agriculture.orion.message.RuleMessage;
import fr.quanenix.agriculture.orion.message.RuleReport;
import fr.quanenix.agriculture.orion.navigation.confirmation.JavascriptConfirmationHandler;
import fr.quanenix.agriculture.orion.rule.RuleException;

import java.util.Collection;

/**
 * Action Cut.
 * 
 */
public class CutAction extends BusinessAction {

    public CutAction() {
	this.setOutcome(null);
	// Unlike copy, cutting is guarded by a confirmation handler; the inherited doRefresh consults
	// it and sends its own refresh only when the handler is not changing the navigation flow.
	this.setConfirmationHandler(new JavascriptConfirmationHandler(Messages
		.getMessage("action.business.CutAction.cutConfirmation")));
	this.setLabel(Messages.getMessage("action.business.CutAction.label"));
	this.setTooltip(Messages.getMessage("action.business.CutAction.tooltip"));
	this.setIcon(Messages.getMessage("action.business.CutAction.icon"));
    }

    /**
     * Execute the cut action.
     * 
     * @return the result of the generic action.
     * @throws Exception if an unexpected error occurs.
     */
    @Override
    @Transactional
    public Object execute() throws Exception {

	// check the selection (not empty)
	final Collection<?> selection = this.getController().getSelection();
	// An empty selection ends execution before the event is sent, so the controller never receives
	// a cut with nothing selected.
	if (selection.isEmpty()) {
	    final RuleReport ruleReport = new RuleReport();
	    final RuleMessage ruleMessage = new RuleMessage(Messages.getMessage("message.Messages.emptySelectionError"));
	    ruleReport.addMessage(ruleMessage);
	    throw new RuleException(ruleReport);
	}

	// Launch the event
	final ControllerEvent controllerEvent = new ControllerEvent(this.getController(),
		"do cut objects", this);
	// The controller performs the cut itself; the event names this action as its payload.
	this.getController().processControllerEvent(controllerEvent);

	// invoke the generic action
	return super.execute();
    }
}
