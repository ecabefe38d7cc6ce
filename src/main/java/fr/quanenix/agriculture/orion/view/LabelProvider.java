package fr.quanenix.agriculture.orion.view;

import fr.quanenix.agriculture.orion.Controller;

/**
 * LabelProvider allows you to get custom label for component.
 * 
 */
public interface LabelProvider {

	/**
	 * Returns the label to display for the component.
	 * 
	 * @return the label to display for the component.
	 */
	String getLabel();

	/**
	 * Return a short label for the component.
	 * @return a short label for the component.
	 */
	String getShortLabel();

	/**
	 * Gives the provider the controller whose component it labels.
	 */
	void setController(Controller controller);
	
}
