package fr.quanenix.agriculture.orion.action;

import fr.quanenix.agriculture.orion.controller.list.ListController;

/**
 * Base class for implementing Actions which are used by actor component
 * that has a list Controller.
 *
 */
public abstract class ListAction extends BusinessAction {
	/**
	 * Returns the ListController.
	 * 
	 * @return The ListController.
	 */
	public final ListController getListController() {
		// Throws ClassCastException when the controller is not a ListController. Callers must
		// attach this action to a list.
		return (ListController) getController();
	}
}
