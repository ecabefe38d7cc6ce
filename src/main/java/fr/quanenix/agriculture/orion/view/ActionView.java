package fr.quanenix.agriculture.orion.view;

import fr.quanenix.agriculture.orion.Action;

/**
 * A view part of a group of buttons.
 */
public interface ActionView extends Renderable, Disableable {

	/**
	 * @return The action associated to this component.
	 */
	Action getAction();

	/**
	 * Text label of this action component within its group.
	 */
	String getLabel();
}
