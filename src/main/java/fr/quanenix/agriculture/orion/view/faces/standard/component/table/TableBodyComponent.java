/*
 * Registers the table-body component under the orion.component.TableBody type. It keeps one
 * setting, groupRowsBy, in the JSF state helper, so the value is saved with the view or read from
 * a bound value expression.
 */
package fr.quanenix.agriculture.orion.view.faces.standard.component.table;

import fr.quanenix.agriculture.orion.view.faces.core.AbstractBaseComponent;

import javax.faces.component.FacesComponent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The Class TableBodyComponent.
 * 
 * 
 * 
 */
@FacesComponent(value = TableBodyComponent.COMPONENT_TYPE)
public class TableBodyComponent extends AbstractBaseComponent {

	/**
	 * The Enum PropertyKeys.
	 * 
	 * 
	 * 
	 */
	protected enum PropertyKeys {

		/** The group rows by. */
		groupRowsBy
	}

	/** The Constant LOGGER. */
	private static final Logger LOGGER = LoggerFactory.getLogger(TableBodyComponent.class);

	/** The Constant COMPONENT_TYPE. */
	public static final String COMPONENT_TYPE = "orion.component.TableBody";

	/** The Constant ROLE. */
	public static final String ROLE = "rowgroup";


	/**
	 * Falls back to 0 when the attribute is neither set nor bound, so an unset value reads as 0
	 * and never as null.
	 */
	public Integer getGroupRowsBy() {
		return (Integer) getStateHelper().eval(TableBodyComponent.PropertyKeys.groupRowsBy, 0);
	}

	public void setGroupRowsBy(final Integer groupRowsBy) {
		getStateHelper().put(TableBodyComponent.PropertyKeys.groupRowsBy, groupRowsBy);
	}

}
