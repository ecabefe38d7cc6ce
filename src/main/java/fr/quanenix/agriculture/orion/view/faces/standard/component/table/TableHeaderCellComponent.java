/*
 * Registers a column header cell under the orion.component.TableHeaderCell type with ROLE set to
 * the ARIA name columnheader. It keeps span sizes and three feature flags in the JSF state helper,
 * and each can be set or bound to an expression. The spans have no default. The flags default
 * differently: sortable and moveable are off unless set, while filterable is on unless set to
 * false. The constructor clears the renderer type, so the cell renders itself instead of going
 * through a separate Renderer.
 */
package fr.quanenix.agriculture.orion.view.faces.standard.component.table;

import fr.quanenix.agriculture.orion.view.faces.core.AbstractBaseComponent;

import javax.faces.component.FacesComponent;

/**
 * The Class TableHeaderCellComponent.
 * 
 * 
 * 
 * 
 */
@FacesComponent(value = TableHeaderCellComponent.COMPONENT_TYPE)
public class TableHeaderCellComponent extends AbstractBaseComponent {

	/**
	 * The Enum PropertyKeys.
	 * 
	 * 
	 * 
	 */
	protected enum PropertyKeys {

		/** The colspan. */
		colspan,

		/** The rowspan. */
		rowspan,

		/** The sortable. */
		sortable,

		/** The moveable. */
		moveable,

		/** The filterable. */
		filterable
	}

	/** The Constant COMPONENT_TYPE. */
	public static final String COMPONENT_TYPE = "orion.component.TableHeaderCell";

	/** The Constant ROLE. */
	public static final String ROLE = "columnheader";

	/**
	 * Instantiates a new table header cell component.
	 */
	public TableHeaderCellComponent() {
		// A null renderer type makes JSF call this component's own encode methods rather than look
		// up a Renderer for it.
		setRendererType(null);
	}

	public Integer getColspan() {
		// Returns null when unset; there is no default span of 1 here.
		return (Integer) getStateHelper().eval(TableHeaderCellComponent.PropertyKeys.colspan);
	}

	public void setColspan(final Integer colspan) {
		getStateHelper().put(TableHeaderCellComponent.PropertyKeys.colspan, colspan);
	}

	public Integer getRowspan() {
		return (Integer) getStateHelper().eval(TableHeaderCellComponent.PropertyKeys.rowspan);
	}

	public void setRowspan(final Integer rowspan) {
		getStateHelper().put(TableHeaderCellComponent.PropertyKeys.rowspan, rowspan);
	}

	public void setSortable(final boolean bln) {
		getStateHelper().put(TableHeaderCellComponent.PropertyKeys.sortable, bln);
	}

	public boolean isSortable() {
		// Passing false as the default makes an unset or null-valued flag read as false, so the
		// cast to boolean does not hit a null.
		return (boolean) getStateHelper().eval(TableHeaderCellComponent.PropertyKeys.sortable, false);
	}

	public void setMoveable(final boolean bln) {
		getStateHelper().put(TableHeaderCellComponent.PropertyKeys.moveable, bln);
	}

	public boolean isMoveable() {
		return (boolean) getStateHelper().eval(TableHeaderCellComponent.PropertyKeys.moveable, false);
	}

	public void setFilterable(final boolean bln) {
		getStateHelper().put(TableHeaderCellComponent.PropertyKeys.filterable, bln);
	}

	public boolean isFilterable() {
		// Unlike sortable and moveable, this flag defaults to true, so header cells are filterable
		// unless explicitly set to false.
		return (boolean) getStateHelper().eval(TableHeaderCellComponent.PropertyKeys.filterable, true);
	}

}
