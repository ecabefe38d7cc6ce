/*
 * Registers a table row under the orion.component.TableRow type and keeps its row index plus two
 * Boolean flags in the JSF state helper. Before encoding, prepareEncode copies two values from the
 * nearest enclosing FragmentComponent: the inspected state and the row index. That fragment is the
 * row itself or its closest ancestor, found by walking up the parent chain. When no such ancestor
 * exists, nothing is copied and any earlier row and inspected values stay in place. The data flag
 * is only stored and read here; nothing in this class sets it.
 */
package fr.quanenix.agriculture.orion.view.faces.standard.component.table;

import fr.quanenix.agriculture.orion.view.faces.core.AbstractBaseComponent;
import fr.quanenix.agriculture.orion.view.faces.standard.component.data.FragmentComponent;

import javax.faces.component.FacesComponent;
import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The Class TableRowComponent.
 * 
 * 
 * 
 */
@FacesComponent(value = TableRowComponent.COMPONENT_TYPE)
public class TableRowComponent extends AbstractBaseComponent {

	/**
	 * The Enum PropertyKeys.
	 * 
	 * 
	 * 
	 */
	protected enum PropertyKeys {

		/** The row. */
		row,
		/** The inspected. */
		inspected, data
	}

	/** The Constant LOGGER. */
	private static final Logger LOGGER = LoggerFactory.getLogger(TableRowComponent.class);

	/** The Constant COMPONENT_TYPE. */
	public static final String COMPONENT_TYPE = "orion.component.TableRow";

	/** The Constant ROLE. */
	public static final String ROLE = "row";


	/**
	 * Returns null until a row index has been set, either directly or by fillRowIndexFromContext.
	 */
	public Integer getRow() {
		return (Integer) getStateHelper().eval(TableRowComponent.PropertyKeys.row);
	}

	public void setRow(final Integer row) {
		getStateHelper().put(TableRowComponent.PropertyKeys.row, row);
	}


	/**
	 * Returns null when unset; it is not coerced to false.
	 */
	public Boolean getInspected() {
		return (Boolean) getStateHelper().eval(TableRowComponent.PropertyKeys.inspected);
	}

	public void setInspected(final Boolean inspected) {
		getStateHelper().put(TableRowComponent.PropertyKeys.inspected, inspected);
	}


	public Boolean getData() {
		return (Boolean) getStateHelper().eval(TableRowComponent.PropertyKeys.data);
	}

	public void setData(final Boolean data) {
		getStateHelper().put(TableRowComponent.PropertyKeys.data, data);
	}


	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * fr.quanenix.agriculture.orion.view.faces.core.AbstractBaseComponent#prepareEncode(javax.faces.context.FacesContext)
	 */
	@Override
	public void prepareEncode(final FacesContext facesContext) {
		// Both values must be filled before the parent class prepares encoding, so that the row
		// sees the fragment's current index and inspected state. Each fill call walks the
		// ancestors on its own.
		fillInspectedRowFromContext(facesContext);
		fillRowIndexFromContext(facesContext);

		super.prepareEncode(null);
	}

	/**
	 * Fill inspected row from context.
	 * 
	 * @param facesContext
	 *            the facesContext
	 */
	protected void fillInspectedRowFromContext(final FacesContext facesContext) {
		facesContext.getExternalContext().getRequestMap();

		// Searches starting from this row, so a row nested in several components still reaches its
		// closest fragment ancestor.
		final FragmentComponent fragmentComponent = findFragmentComponent(this);
		// With no fragment ancestor the stored inspected value is left unchanged instead of being
		// cleared.
		if (fragmentComponent != null) {
			final Boolean inspected = fragmentComponent.isInpected();
			setInspected(inspected);
		}
	}

	/**
	 * Fill row index from inspected row.
	 * 
	 * @param facesContext
	 *            the faces context
	 */
	protected void fillRowIndexFromContext(final FacesContext facesContext) {
		facesContext.getExternalContext().getRequestMap();

		final FragmentComponent fragmentComponent = findFragmentComponent(this);
		if (fragmentComponent != null) {
			// Copies the fragment's current row index, so a row rendered once per fragment
			// iteration picks up the index for that pass.
			final Integer inspectedRowIndex = fragmentComponent.getRowIndex();
			setRow(inspectedRowIndex);
		}
	}

	/**
	 * Find fragment component.
	 * 
	 * @param currentComponent
	 *            the current component
	 * @return the fragment component
	 */
	protected FragmentComponent findFragmentComponent(final UIComponent currentComponent) {
		FragmentComponent fragmentComponent = null;
		// Reaching null means the walk went past the view root without finding a fragment, and
		// that ends the recursion.
		if (currentComponent == null) {
			return null;
		}
		// Checks the component itself before its parents. For a row inside a body inside a
		// fragment, the walk goes row, then body, then fragment and returns the fragment.
		if (currentComponent instanceof FragmentComponent) {
			fragmentComponent = (FragmentComponent) currentComponent;
		} else {
			final UIComponent parent = currentComponent.getParent();
			// Recursion depth equals the number of ancestors between this component and the
			// fragment or root.
			fragmentComponent = findFragmentComponent(parent);
		}
		return fragmentComponent;
	}
}
