/*
 * Registers the table component under the orion.component.Table type and keeps its caption text in
 * the JSF state helper. The caption is saved with the view or read from a bound value expression.
 * ROLE holds the ARIA role name grid.
 */
package fr.quanenix.agriculture.orion.view.faces.standard.component.table;

import fr.quanenix.agriculture.orion.view.faces.core.AbstractBaseComponent;

import javax.faces.component.FacesComponent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The Class TableComponent.
 * 
 * 
 * 
 */
@FacesComponent(value = TableComponent.COMPONENT_TYPE)
public class TableComponent extends AbstractBaseComponent {

	/**
	 * The Enum PropertyKeys.
	 * 
	 * 
	 * 
	 */
	protected enum PropertyKeys {

		/** The caption. */
		caption
	}

	/** The Constant LOGGER. */
	private static final Logger LOGGER = LoggerFactory.getLogger(TableComponent.class);

	/** The Constant COMPONENT_TYPE. */
	public static final String COMPONENT_TYPE = "orion.component.Table";

	/** The Constant ROLE. */
	public static final String ROLE = "grid";

	/**
	 * No default is passed to eval, so this returns null when the caption is neither set nor
	 * bound.
	 */
	public String getCaption() {
		return (String) getStateHelper().eval(TableComponent.PropertyKeys.caption);
	}

	public void setCaption(final String caption) {
		getStateHelper().put(TableComponent.PropertyKeys.caption, caption);
	}

}
