package fr.quanenix.agriculture.orion.view;

import fr.quanenix.agriculture.orion.View;

/**
 * A menu view for Orion.
 * 
 */
public interface MenuView extends View {

	/**
	 * Select a particular menu item. This cancels any selection that may hold.
	 * 
	 * @param actionId
	 *            The string identifying the action of the menu item to select.
	 * @throws ViewNotAvailableException
	 *             if corresponding menu item not found
	 */
	void selectMenuItem(final String actionId) throws ViewNotAvailableException;

	/**
	 * Unselect all sub-menu items linked to a menu item. This is used when closing a sub-menu.
	 * 
	 * @param actionId
	 *            The string identifying the action of the menu item to unselect.
	 */
	void resetMenu(final String actionId);

	/**
	 * Return the name of the current menu item.
	 * 
	 * @return The name of the current menu item or null if none selected.
	 */
	String getSelectedMenuItem();
}
