package fr.quanenix.agriculture.orion.action;

import fr.quanenix.agriculture.o2.transaction.Transactional;
import fr.quanenix.agriculture.orion.controller.BusinessController;
import fr.quanenix.agriculture.orion.event.ControllerEvent;

/**
 * Base for actions whose base controller is a BusinessController.
 */
public abstract class BusinessAction extends NavigationAction {

    /**
     * Get the BusinessController of this component.
     * 
     * @return BusinessController
     */
    public BusinessController getBusinessController() {
	// Throws ClassCastException when the base controller is not a BusinessController.
	return (BusinessController) this.getBaseController();
    }

    @Transactional
    protected void doSelect() throws Exception {
	// Update model with object selection (UI component on client side).
	this.getBusinessController().getSelection();
    }

    /**
     * A refresh is sent when there is no confirmation handler, or when the handler keeps the
     * current navigation flow; when the flow changes, no refresh is sent.
     */
    @Transactional
    protected void doRefresh() throws Exception {
	// check if we are changing the flow
	if (this.getConfirmationHandler() == null) {
	    // send a refresh before confirmation
	    ControllerEvent controllerEvent = new ControllerEvent(
		    this.getController(), "do refresh", null);
	    this.getController().processControllerEvent(controllerEvent);
	} else if (!this.getConfirmationHandler().isChangingNavigationFlow()) {
	    // post confirmation so we have to send manually the refresh.
	    ControllerEvent controllerEvent = new ControllerEvent(
		    this.getController(), "do refresh", null);
	    this.getController().processControllerEvent(controllerEvent);
	}
    }

    /**
     * Empties, in place, the collection returned by the base controller.
     */
    @Transactional
    protected void clearSelection() throws Exception {
	// Update model with object "not" selected (UI component on client
	// side).
	this.getBaseController().getSelection().clear();
    }
}
