/*
 * Deletes one or more lines in a list container. The execution path matches the single-line
 * delete: doSelect, then a "do delete object" event on the controller, then the inherited
 * execution. Only the message keys used for confirmation, label, tooltip and icon differ.
 */
package fr.quanenix.agriculture.orion.action.business;

import fr.quanenix.agriculture.o2.transaction.Transactional;
import fr.quanenix.agriculture.orion.Controller;
import fr.quanenix.agriculture.orion.action.BusinessAction;
import fr.quanenix.agriculture.orion.event.ControllerEvent;
import fr.quanenix.agriculture.orion.i18n.Messages;
import fr.quanenix.agriculture.orion.navigation.confirmation.JavascriptConfirmationHandler;

/**
 * DeleteMultiLineAction.java - action de suppression de ligne(s) (dans un conteneur de liste).
 * 
 */
public class DeleteMultiLineAction extends BusinessAction {

	public DeleteMultiLineAction() {
		super();
		setOutcome(null);
		setConfirmationHandler(new JavascriptConfirmationHandler(Messages
				.getMessage("action.business.DeleteMultiLineAction.suppressConfirmation")));
		setLabel(Messages.getMessage("action.business.DeleteMultiLineAction.label"));
		setTooltip(Messages
				.getMessage("action.business.DeleteMultiLineAction.tooltip"));
		setIcon(Messages.getMessage("action.business.DeleteMultiLineAction.icon"));
	}

	/**
	 * Traitement applicatif.
	 */
	@Transactional
	public Object execute() throws Exception {
		// doSelect runs before the event is built.
		doSelect();

		Controller controller = getController();

		// The action passes itself as the payload, and the event handler performs the actual
		// removal. Exceptions are neither caught nor translated here, and no refresh follows.
		ControllerEvent controllerEvent = new ControllerEvent(controller,
				"do delete object", this);
		controller.processControllerEvent(controllerEvent);

		return super.execute();
	}
	
}
