package fr.quanenix.agriculture.orion.view;

/**
 * An assignable property. A property whose value is a controller and on which this controller can be opened.
 */
public interface AssignableProperty extends Assignable {

	/**
	 * @return The name of this assignable property.
	 */
	String getName();

	/**
	 * @return The alias of this property under the context.
	 */
	String getAlias();
}
