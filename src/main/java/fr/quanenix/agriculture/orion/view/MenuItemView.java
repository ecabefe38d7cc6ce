package fr.quanenix.agriculture.orion.view;

import fr.quanenix.agriculture.orion.Action;

/**
 * A menu item view. This interface provides access to the corresponding Orion action.
 * 
 */
public interface MenuItemView extends Renderable, Disableable {

	/**
	 * @return the Orion action associated to this view.
	 */
	Action getAction();

}
