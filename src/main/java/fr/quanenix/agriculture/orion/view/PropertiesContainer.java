package fr.quanenix.agriculture.orion.view;

import java.util.Map;

/**
 * A tag that can contain properties.
 * 
 */
public interface PropertiesContainer {

	/**
	 * Return the disabled value for the property with the corresponding name.
	 * 
	 * @param name
	 *            the name of the property.
	 * @return the disabled value for the property.
	 */
	boolean isPropertyDisabled(String name);

	/**
	 * Modify the disabled value for the property with the corresponding name.
	 * 
	 * @param name
	 *            the name of the property.
	 * @param disabled
	 *            the disabled value of the property.
	 */
	void setPropertyDisabled(String name, boolean disabled);

	/**
	 * Return the rendered value for the property with the corresponding name.
	 * 
	 * @param name
	 *            the name of the property.
	 * @return the rendered value for the property.
	 */
	boolean isPropertyRendered(String name);

	/**
	 * Modify the rendered value for the property with the corresponding name.
	 * 
	 * @param name
	 *            the name of the property.
	 * @param rendered
	 *            the rendered value of the property.
	 */
	void setPropertyRendered(String name, boolean rendered);

	/**
	 * Return a read only modifiable properties map.
	 * @return a read only modifiable properties map.
	 */
    Map getModifiedProperties();
}
