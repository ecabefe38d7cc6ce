package fr.quanenix.agriculture.orion.action.navigation;

import fr.quanenix.agriculture.orion.Controller;
import fr.quanenix.agriculture.orion.action.NavigationAction;
import fr.quanenix.agriculture.orion.controller.BusinessController;
import fr.quanenix.agriculture.orion.event.ControllerEvent;
import fr.quanenix.agriculture.orion.navigation.FlowType;
import fr.quanenix.agriculture.orion.navigation.NavigationContext;

import java.util.Map;

/**
 * Action de naviguation qui provoque la sélection d'un
 * controleur.
 */
public class MenuItemAction extends NavigationAction {
	
	/**
	 * Appelé lors de la sélection depuis l'appplication.
	 * 
	 * L'id de l'action est enregistré dans le contexte de navigation, 
	 * et un évènement de sélection est transmis au contrôleur.
	 */
	@Override
	public Object execute() throws Exception {
		NavigationContext navigationContext = getNavigationContext();
		Map states = navigationContext.getStates();
		// The key is this class name, so each selection overwrites the previous id and only the
		// last selected menu item is kept in the states.
		states.put(MenuItemAction.class.getName() , getId());
		
		Controller controller = getController();
		
		ControllerEvent controllerEvent = new ControllerEvent(controller, getEventType(), getId());
		// The controller handles the selection before super.execute computes the outcome.
		controller.processControllerEvent(controllerEvent);
		
		return super.execute();
	}
	
	/**
	 * Une transition n'est créée que si l'action a un outcome non vide.
	 */
	@Override
	public boolean createsTransition() {
		
		boolean createsTransition = false;
		
		Object outcome = getOutcome();
		// A null or empty outcome means no page change, so no transition is recorded, whatever the
		// parent class would answer.
		if ((outcome != null) && ! outcome.equals("")) {
			createsTransition = super.createsTransition();
		}
		
		return createsTransition;
	}
	
	/**
	 * On arrête la navigation dans le sous-flux et on repart dans le nouveau flux
	 * tracé par l'action.
	 */
	@Override
	public FlowType getFlowType() {
		return FlowType.START_FLOW;
	}
	
	/**
	 * Retourne le type d'évènement de sélection. Cet évènement indique au contrôleur qu'il est sélectionné.
	 * 
	 * @return SELECT_MENU_ITEM_FROM_BUSINESS pour un contrôleur métier, SELECT_MENU_ITEM sinon. 
	 */
	protected String getEventType() {
		Controller controller = getController();
		// Business controllers get their own event type; every other controller gets the generic
		// one.
		if (controller instanceof BusinessController) {
			return "SELECT_MENU_ITEM_FROM_BUSINESS";
		}
		else { 
			return "SELECT_MENU_ITEM";
		}
	}
	
}
