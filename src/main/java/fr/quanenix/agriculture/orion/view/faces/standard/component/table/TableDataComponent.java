/*
 * Registers a table data cell under the orion.component.TableData type with ROLE set to the ARIA
 * name gridcell. Three cell attributes are kept in the JSF state helper and saved with the view:
 * headers as a string, rowspan and colspan as integers. Each attribute can be set directly or
 * supplied by a bound value expression.
 */
package fr.quanenix.agriculture.orion.view.faces.standard.component.table;

import fr.quanenix.agriculture.orion.view.faces.core.AbstractBaseComponent;

import javax.faces.component.FacesComponent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The Class TableDataComponent.
 * 
 * 
 * 
 */
@FacesComponent(value = TableDataComponent.COMPONENT_TYPE)
public class TableDataComponent extends AbstractBaseComponent {

	/**
	 * The Enum PropertyKeys.
	 * 
	 * 
	 * 
	 */
	protected enum PropertyKeys {

		/** The headers. */
		headers,
		/** The colspan. */
		colspan,

		/** The rowspan. */
		rowspan
	}

	/** The Constant LOGGER. */
	private static final Logger LOGGER = LoggerFactory.getLogger(TableDataComponent.class);

	/** The Constant COMPONENT_TYPE. */
	public static final String COMPONENT_TYPE = "orion.component.TableData";

	/** The Constant ROLE. */
	public static final String ROLE = "gridcell";


	/**
	 * Holds whatever string is stored, unparsed; with nothing set or bound the result is null.
	 */
	public String getHeaders() {
		return (String) getStateHelper().eval(TableDataComponent.PropertyKeys.headers);
	}

	public void setHeaders(final String headers) {
		getStateHelper().put(TableDataComponent.PropertyKeys.headers, headers);
	}


	public void setRowspan(final Integer rowspan) {
		getStateHelper().put(TableDataComponent.PropertyKeys.rowspan, rowspan);
	}

	/**
	 * No default is given, so an unset rowspan reads as null rather than 1; callers must handle
	 * null before unboxing.
	 */
	public Integer getRowspan() {
		return (Integer) getStateHelper().eval(TableDataComponent.PropertyKeys.rowspan);
	}


	public void setColspan(final Integer colspan) {
		getStateHelper().put(TableDataComponent.PropertyKeys.colspan, colspan);
	}

	/**
	 * As with rowspan, an unset colspan reads as null, and unboxing it directly would throw.
	 */
	public Integer getColspan() {
		return (Integer) getStateHelper().eval(TableDataComponent.PropertyKeys.colspan);
	}



}
