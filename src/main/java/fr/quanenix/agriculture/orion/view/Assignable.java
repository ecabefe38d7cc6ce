package fr.quanenix.agriculture.orion.view;

/**
 * An object on which a controller can be associated.
 */
public interface Assignable {

	/**
	 * @return the name of the controller to associate to the component.
	 */
	String getOpenerController();

}
