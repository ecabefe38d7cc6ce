/*
 * Deletes the controller's current selection as a transactional business action. The constructor
 * sets the confirmation, label, tooltip and icon from message keys. execute rejects an empty
 * selection, then asks the controller to handle a "do delete object" event. A persistence failure
 * during that event becomes a runtime error with a translated message, other exceptions pass
 * through, and the view is refreshed either way. On success an info message is queued on the
 * session messenger before the inherited execution runs.
 */
package fr.quanenix.agriculture.orion.action.business;

import fr.quanenix.agriculture.o2.transaction.Transactional;
import fr.quanenix.agriculture.orion.OrionRuntimeException;
import fr.quanenix.agriculture.orion.action.BusinessAction;
import fr.quanenix.agriculture.orion.event.ControllerEvent;
import fr.quanenix.agriculture.orion.i18n.Messages;
import fr.quanenix.agriculture.orion.message.InternalMessage;
import fr.quanenix.agriculture.orion.message.MessageSeverity;
import fr.quanenix.agriculture.orion.message.Messenger;
import fr.quanenix.agriculture.orion.message.RuleMessage;
import fr.quanenix.agriculture.orion.message.RuleReport;
import fr.quanenix.agriculture.orion.navigation.confirmation.JavascriptConfirmationHandler;
import fr.quanenix.agriculture.orion.persistence.PersistenceException;
import fr.quanenix.agriculture.orion.rule.RuleException;

import java.util.Collection;

/**
 * DeleteAction.java - action de suppression.
 * 
 */
public class DeleteAction extends BusinessAction {

	/**
	 * Constructeur par défaut.
	 */
	public DeleteAction() {
		super();
		setOutcome(null);
		// The user has to confirm through a JavaScript prompt, whose text is read from the message
		// bundle.
		setConfirmationHandler(new JavascriptConfirmationHandler(Messages
				.getMessage("action.business.DeleteAction.suppressConfiramtion")));
		setLabel(Messages.getMessage("action.business.DeleteAction.label"));
		setTooltip(Messages
				.getMessage("action.business.DeleteAction.tooltip"));
		setIcon(Messages.getMessage("action.business.DeleteAction.icon"));
	}

	/**
	 * Traitement de la suppression.
	 */
	@Transactional
	public Object execute() throws Exception {

		/* vérification de selection */
		Collection selection = getController().getSelection();
		
		// An empty selection is reported as a rule violation: a report with a single message is
		// wrapped in a RuleException, and nothing is deleted or refreshed.
		if (selection.isEmpty()) {
			RuleReport ruleReport = new RuleReport();
			RuleMessage ruleMessage = new RuleMessage(Messages
					.getMessage("message.Messages.emptySelectionError"));
			ruleReport.addMessage(ruleMessage);
			throw new RuleException(ruleReport);
		}

		/* suppression effective de l'objet sélectionné */
		try {
			// The deletion itself is left to whatever handles the "do delete object" event, with
			// this action passed as the event payload.
			ControllerEvent controllerEvent = new ControllerEvent(
					getController(), "do delete object", this);
			getController().processControllerEvent(controllerEvent);
		} catch (PersistenceException exp) {
			// Persistence failures are replaced by a generic translated message, and the caught
			// exception is not attached to the new one.
			throw new OrionRuntimeException(Messages
					.getMessage("message.Messages.cannotDeleteElement"));
		} catch (Exception exp) {
			throw exp;
		} finally {
			// Runs on success and failure alike, so the view shows whatever the event handler
			// changed before it stopped.
			doRefresh();
		}

		// Reached only when the event completed without throwing.
		Messenger messenger = this.getController().getApplicationSession()
				.getMessenger();
		messenger.addMessage(new InternalMessage(Messages
				.getMessage("message.Messages.deleteActionOk"),
				MessageSeverity.INFO));

		return super.execute();
	}

}
