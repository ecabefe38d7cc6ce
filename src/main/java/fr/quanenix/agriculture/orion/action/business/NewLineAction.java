/*
 * Adds a line to a list container. The new object is created by the business DAO of this line's
 * controller, using a context whose stack holds the container's current selection. The controller
 * is then notified through a "view modified" event that carries the new object. No confirmation
 * handler is configured, unlike the delete and paste actions.
 */
package fr.quanenix.agriculture.orion.action.business;

import fr.quanenix.agriculture.o2.transaction.Transactional;
import fr.quanenix.agriculture.orion.Controller;
import fr.quanenix.agriculture.orion.action.BusinessAction;
import fr.quanenix.agriculture.orion.context.BusinessContext;
import fr.quanenix.agriculture.orion.controller.BusinessController;
import fr.quanenix.agriculture.orion.event.ControllerEvent;
import fr.quanenix.agriculture.orion.i18n.Messages;

import java.util.Stack;

/**
 * NewLineAction.java - Action d'ajout de ligne (dans un conteneur de liste).
 * 
 */
public class NewLineAction extends BusinessAction {

	public NewLineAction() {
		super();
		setOutcome(null);

		setLabel(Messages.getMessage("action.business.NewLineAction.label"));
		setTooltip(Messages.getMessage("action.business.NewLineAction.tooltip"));
		setIcon(Messages.getMessage("action.business.NewLineAction.icon"));

	}

	/**
	 * Traitement applicatif, méthode à surcharger.
	 */
	@Transactional
	public Object execute() throws Exception {

		// The controller is cast to BusinessController, so any other controller type fails here
		// with a ClassCastException.
		BusinessController businessController = (BusinessController) getController();

		Controller controller = businessController.getContainer();
		// Stack extends Vector, so addAll appends the container's selection in iteration order.
		// The last selected element therefore ends up on top, where a DAO reading the stack would
		// see it first.
		Stack stack = new Stack();
		stack.addAll(controller.getSelection());

		BusinessContext businessContext = businessController
				.createBusinessContext(BusinessContext.class);
		businessContext.setStack(stack);

		Object object = businessController.getBusinessDao().create(
				businessContext, (Class) businessController.getBusinessClass());

		// The new object travels as the event payload, whereas the delete actions pass the action
		// itself.
		ControllerEvent controllerEvent = new ControllerEvent(
				businessController, "view modified", object);
		businessController.processControllerEvent(controllerEvent);

		return super.execute();
	}

}
