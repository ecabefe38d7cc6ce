package fr.quanenix.agriculture.orion.view;

import fr.quanenix.agriculture.orion.Controller;

/**
 * A view that displays a property.
 * 
 */
public interface PropertyView extends Renderable, Disableable {

	/**
	 * @return the name of the property.
	 */
	String getName();

	/**
	 * @return the root object that hold this PropertyView.
	 */
	Object getRootObject();

	/**
	 * @return the controller that this view is bound to.
	 */
	Controller getControllerInstance();

}
