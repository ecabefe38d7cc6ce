/*
 * Column-type component that, while encoding inside a RepeatComponent, publishes per-row values in
 * the request map for its children. encodeBegin puts the current row index and, for the row the
 * repeat reports as inspected, a true flag; encodeEnd removes both after rendering. Keys are
 * prefixed with the repeat's var, so var item yields itemRow and itemInspected. Encoding under any
 * other parent fails with IllegalStateException.
 */
package fr.quanenix.agriculture.orion.view.faces.standard.component.data;

import java.io.IOException;
import java.util.Map;

import javax.faces.component.FacesComponent;
import javax.faces.component.UIColumn;
import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;

@FacesComponent("orion.component.Fragment")
public class FragmentComponent extends UIColumn {
	private static final String INSPECTED_KEY = "Inspected", ROW_INDEX_KEY = "Row";

	@Override
	public void encodeBegin(final FacesContext $context) throws IOException {
		// Runs before super so the values exist while the component and its children render.
		prepareEncode();
		super.encodeBegin($context);
	}

	@Override
	public void encodeEnd(final FacesContext $context) throws IOException {
		super.encodeEnd($context);
		// Removal follows super so the values last the whole encode and do not leak into later
		// rows or siblings.
		terminateEncode();
	}

	protected final String getInspectedKey(final UIComponent $parent) {
		if ($parent instanceof RepeatComponent) {
			final RepeatComponent repeatComponent = (RepeatComponent) $parent;
			// String.valueOf turns a null var into the text null, giving nullInspected instead of
			// failing.
			return new StringBuilder(String.valueOf(repeatComponent.getVar())).append(INSPECTED_KEY).toString();
		} else {
			return INSPECTED_KEY;
		}
	}

	public static String getRowIndexKey(final UIComponent $parent) {
		if ($parent instanceof RepeatComponent) {
			final RepeatComponent repeatComponent = (RepeatComponent) $parent;
			return new StringBuilder(String.valueOf(repeatComponent.getVar())).append(ROW_INDEX_KEY).toString();
		} else {
			return ROW_INDEX_KEY;
		}
	}

	public final boolean isInpected() {
		final UIComponent parentComponent = getParent();

		if (parentComponent instanceof RepeatComponent) {
			final RepeatComponent repeatComponent = (RepeatComponent) parentComponent;
			final int currentRowIndex = repeatComponent.getRowIndex();

			// A negative row index is taken as no current row, so nothing counts as inspected.
			if (currentRowIndex >= 0) {
				final Integer inspectedRowIndex = repeatComponent.retrieveInspectedRow();

				if (inspectedRowIndex != null) {
					final Map<String, Object> requestMap = getFacesContext().getExternalContext().getRequestMap();
					// Example: inspected row 3 and current row 3 compare equal after boxing,
					// giving true; current row 4 gives false.
					return inspectedRowIndex.equals(currentRowIndex);
				}
			}
		}

		return false;
	}

	protected final void putInspectedRowInContext() {
		final UIComponent parentComponent = getParent();

		if (parentComponent instanceof RepeatComponent) {
			final boolean inspected = isInpected();

			// Only a true flag is stored; on other rows the key stays absent rather than false.
			if (inspected) {
				final Map<String, Object> requestMap = getFacesContext().getExternalContext().getRequestMap();
				requestMap.put(getInspectedKey(parentComponent), inspected);
			}
		} else {
			throw new IllegalStateException("Parent is not a RepeatComponent");
		}
	}

	protected final void removeInspectedRowFromContext() {
		final Map<String, Object> requestMap = getFacesContext().getExternalContext().getRequestMap();
		// Removes the key whether or not it was put; removing an absent key does nothing.
		requestMap.remove(getInspectedKey(getParent()));
	}

	protected final void putRowIndexInContext() {
		final UIComponent parentComponent = getParent();

		if (parentComponent instanceof RepeatComponent) {
			final RepeatComponent repeatComponent = (RepeatComponent) parentComponent;
			final int currentRowIndex = repeatComponent.getRowIndex();

			if (currentRowIndex >= 0) {
				final Map<String, Object> requestMap = getFacesContext().getExternalContext().getRequestMap();
				requestMap.put(getRowIndexKey(repeatComponent), currentRowIndex);
			}
		} else {
			throw new IllegalStateException("Parent is not a RepeatComponent");
		}
	}

	protected final void removeRowIndexFromContext() {
		final Map<String, Object> requestMap = getFacesContext().getExternalContext().getRequestMap();
		requestMap.remove(getRowIndexKey(getParent()));
	}

	protected final void prepareEncode() {
		putInspectedRowInContext();
		putRowIndexInContext();
	}

	protected final void terminateEncode() {
		removeInspectedRowFromContext();
		removeRowIndexFromContext();
	}

	public Integer getRowIndex() {
		final UIComponent parentComponent = getParent();

		if (parentComponent instanceof RepeatComponent) {
			final RepeatComponent repeatComponent = (RepeatComponent) parentComponent;
			final int currentRowIndex = repeatComponent.getRowIndex();
			// Null outside a repeat or with no current row; otherwise the repeat's index, boxed.
			if (currentRowIndex >= 0) {

				return Integer.valueOf(currentRowIndex);
			}
		}

		return null;
	}
}
