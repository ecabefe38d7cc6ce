package fr.quanenix.agriculture.orion.action.navigation;

import fr.quanenix.agriculture.orion.Controller;
import fr.quanenix.agriculture.orion.action.NavigationAction;
import fr.quanenix.agriculture.orion.event.ControllerEvent;
import fr.quanenix.agriculture.orion.navigation.FlowType;

public class GoBackHomeAction extends NavigationAction {
	
	/**
	 * Transmet l'évènement au contrôleur et retourne la page d'accueil.
	 * 
	 * @return l'url de la page d'accueil
	 */
	
	public Object execute() throws Exception {
		Controller controller = getController();
		
		// The event goes out before the home URL is returned. Subclasses change only its type by
		// overriding getEventType.
		ControllerEvent controllerEvent = new ControllerEvent(controller, getEventType(), getId());
		controller.processControllerEvent(controllerEvent);
		
		return "/index.xhtml";
	}
	
	/**
	 * @return RESET_MENU_ITEM par defaut
	 */
	protected String getEventType() {
		return "RESET_MENU_ITEM";
	}
	
	/**
	 * Retourne le type de flux.
	 * 
	 * @return START_FLOW
	 */
	@Override
	public FlowType getFlowType() {
		return FlowType.START_FLOW;
	}
	
	/**
	 * Indique si l'url doit être enregistré comme une étape dans l'historique de navigation.
	 * 
	 * @return true si une étape doit être crée, false sinon.
	 */
	@Override
	public boolean createsTransition() {
		// No step is recorded, so going home leaves the navigation history unchanged.
		return false;
	}

}
