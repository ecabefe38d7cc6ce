package fr.quanenix.agriculture.orion.action.navigation;

import fr.quanenix.agriculture.orion.Controller;
import fr.quanenix.agriculture.orion.action.NavigationAction;
import fr.quanenix.agriculture.orion.controller.tab.TabPanelsController;
import fr.quanenix.agriculture.orion.event.ControllerEvent;

import java.util.Collection;
import java.util.Map;

/**
 * Action de naviguation qui provoque la sélection d'un
 * panneau.
 * 
 */
public class SelectPanelAction extends NavigationAction implements CanSelectPanel {
	
	/**
	 * Nom du panneau ou du panneau à sélectionner.
	 */
	private String panelId;
	
	// ------------------------------------------------------------------------
	// Constructeur
	// ------------------------------------------------------------------------
	public SelectPanelAction() {
		// Par défaut, pas de changement de vue.
		setOutcome(null);
	}
	
	// ------------------------------------------------------------------------
	// Navigation
	// ------------------------------------------------------------------------
	/**
	 * Appelé lors de la sélection depuis l'appplication.
	 * 
	 * Demande au TabPanelsController la sélection du panneau.
	 */
	
	public Object execute() throws Exception {
		
		// send PROCESS_RULES event before execution
		ControllerEvent processRulecontrollerEvent = new ControllerEvent(getController(), "PROCESS_RULES", this);
		// Rules are processed first, whether or not a TabPanelsController is found afterwards.
		getController().processControllerEvent(processRulecontrollerEvent);
		
		TabPanelsController tabPanelsController = getTabPanelsController();
		// Without a TabPanelsController no panel is selected, but super.execute still runs and
		// returns the outcome.
		if (tabPanelsController != null) {
			
			// Contrôleur trouvé, on demande la sélection d'un panneau
			
			// Construction de l'évènement de demande de sélection
			ControllerEvent controllerEvent = new ControllerEvent(getController(), "select panel", this);
			// The panel id travels as the event target and may be null.
			controllerEvent.setTarget(getPanelId());
			
			// Envoi au contrôleur de tabulations
			tabPanelsController.processControllerEvent(controllerEvent);
		}
		
		// The outcome is null by default, so the view stays the same unless a subclass or caller
		// sets one.
		return super.execute();
	}
	
	/**
	 * Retourne le TabPanelsController associé.
	 * 
	 * Si le controller courant est un TabPanelsController, il est retourné.
	 * Sinon, ce sont ceux des fils qui sont cherchés. Le dernier trouvé est retourné.
	 * 
	 * @return le TabPanelsController, ou null si aucun.
	 */
	public TabPanelsController getTabPanelsController() {
		
		TabPanelsController tabPanelsController = null;
		
		// isAssignableFrom also matches subclasses of TabPanelsController.
		if (TabPanelsController.class.isAssignableFrom(getController().getClass())) {
			
			// Le controlleur courant est un TabPanelsController
			
			tabPanelsController = (TabPanelsController) getController();
		} 
		
		else {
			
			Map childControllersMap = getController().getControllers();
			Collection childControllers = childControllersMap.values();
			
			if (childControllers != null) {
				
				// Every child is scanned with no break. With several matches, the last one in the
				// map's iteration order wins.
				for (Controller controller : (Collection<Controller>) childControllers) {
					if (TabPanelsController.class.isAssignableFrom(controller.getClass())) {
						tabPanelsController = (TabPanelsController) controller;
					}
				}
			}
		}
		
		return tabPanelsController;
	}
	
	// ------------------------------------------------------------------------
	// getters / setters
	// ------------------------------------------------------------------------
	
	/**
	 * Getter of property panelId.
	 * 
	 * @return Returns the panelId.
	 */
	public String getPanelId() {
		return panelId;
	}
	
	/**
	 * Setter of property panelId.
	 * 
	 * @param panelId The panelId to set.
	 */
	public void setPanelId(String panelId) {
		this.panelId = panelId;
	}
	
	// ------------------------------------------------------------------------
	// Equals / hashCode
	// ------------------------------------------------------------------------
	/**
	 * Égalité selon la classe parente et l'identifiant de panneau.
	 */
	public boolean equals(Object other) {
		
		boolean superResult =  super.equals(other);
		if (superResult) {
			// The cast relies on super.equals having accepted other. Two null panel ids count as
			// equal.
			SelectPanelAction selectPanelAction = (SelectPanelAction) other;
			if (getPanelId() == null) {
				return selectPanelAction.getPanelId() == null;
			} else {
				return getPanelId().equals(selectPanelAction.getPanelId());
			}
		} else {
			return false;
		}
	}
	
}
