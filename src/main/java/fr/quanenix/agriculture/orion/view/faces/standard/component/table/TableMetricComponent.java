package fr.quanenix.agriculture.orion.view.faces.standard.component.table;

import fr.quanenix.agriculture.orion.view.faces.core.AbstractBaseComponent;

import javax.faces.component.FacesComponent;

/**
 * Base component for table metrics, computed on the "what" property of the
 * "source" elements with an optional precision.
 */
@FacesComponent(value = "orion.component.TableMetric")
public class TableMetricComponent extends AbstractBaseComponent {


	/**
	 * The Enum PropertyKeys.
	 * 
	 * 
	 * 
	 */
	protected enum PropertyKeys {

		/** The source. */
		source,

		/** The what. */
		what,

		/** The precision. */
		precision
	}

	/**
	 * The Sum, Count and Average subclasses add nothing and differ only by their registered
	 * component type, so these properties apply to all three.
	 */
	public void setSource(final String source) {
		getStateHelper().put(TableMetricComponent.PropertyKeys.source, source);
	}

	/**
	 * Source and what have no default and return null until set.
	 */
	public String getSource() {
		return (String) getStateHelper().eval(TableMetricComponent.PropertyKeys.source);
	}

	public void setWhat(final String what) {
		getStateHelper().put(TableMetricComponent.PropertyKeys.what, what);
	}

	public String getWhat() {
		return (String) getStateHelper().eval(TableMetricComponent.PropertyKeys.what);
	}


	public void setPrecision(final Integer precision) {
		getStateHelper().put(TableMetricComponent.PropertyKeys.precision, precision);
	}

	public Integer getPrecision() {
		// Precision is optional and returns null when unset.
		return (Integer) getStateHelper().eval(TableMetricComponent.PropertyKeys.precision);
	}

}
