/*
 * Renders a per-row checkbox inside a RepeatComponent and keeps two arrays of row indexes in its
 * state helper: selected rows and checked rows. During decode, the boolean submitted for each row
 * adds or removes the repeat's current row index in an in-memory set, and both arrays are
 * overwritten with that set. During encode it sets its role attribute and checks itself when the
 * repeat's current row index is among the checked rows. The programmatic methods move the
 * enclosing repeat to each requested row, test whether it is available, update the two sets and
 * put the row index back to -1.
 */
package fr.quanenix.agriculture.orion.view.faces.standard.component.data;

import fr.quanenix.agriculture.o2.kernel.Inject;
import fr.quanenix.agriculture.orion.view.SelectableRows;
import fr.quanenix.agriculture.orion.view.faces.core.FamilyConfigurator;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import javax.faces.component.FacesComponent;
import javax.faces.component.UIComponent;
import javax.faces.component.html.HtmlSelectBooleanCheckbox;
import javax.faces.context.FacesContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@FacesComponent(value = "orion.component.Selector")
public class SelectorComponent extends HtmlSelectBooleanCheckbox implements SelectableRows {

    private static final Logger LOGGER = LoggerFactory.getLogger(SelectorComponent.class);

    /**
     * Written into the "role" attribute by setRole before each encode.
     */
    public static final String ROLE = "selector";
    public static final String DATA_ROLE = "selector";

    protected static final String VALUE_COMPONENT_ID_SUFFIX = "value";
    /**
     * State helper keys of the two row arrays; checked rows drive the rendered checkbox, and
     * selected rows are what getSelectedRows returns.
     */
    protected static final String CHECKED_ROWS_KEY = "checkedRowsArray";
    protected static final String SELECTED_ROW_KEY = "selectedRowsArray";
    @Inject
    private FamilyConfigurator familyConfigurator;

    /**
     * Filled only during decode and created empty in the constructor; it is not read back from the
     * state helper, so it holds only the rows decoded through this instance.
     */
    protected Set<Integer> selectedRowsSetAfterDecode;

    public SelectorComponent() {
        super();
        selectedRowsSetAfterDecode = new HashSet<>();
        this.applyDefaultAttributesValues();
    }

    /**
     * Row helpers go through this, so using them without a RepeatComponent ancestor raises
     * IllegalStateException.
     */
    protected RepeatComponent secureGetRepeatComponent() {
        final RepeatComponent repeatComponent = this.findRepeatComponent(this);
        if (repeatComponent == null) {
            throw new IllegalStateException("RepeatComponent is null and should not");
        }
        return repeatComponent;
    }


    @Override
    public String getFamily() {
        return "orion";
    }


    @Override
    public void processDecodes(FacesContext context) {
        // super runs first so that the submitted value for the current row is decoded before it is
        // read.
        super.processDecodes(context);
        this.processSubmittedValueAfterDecode();
    }

    private RepeatComponent findRepeatComponent(final UIComponent parent) {
        // Starts at the given component itself and returns the nearest RepeatComponent above it,
        // or null at the root.
        if (parent != null) {
            if (parent instanceof RepeatComponent) {
                final RepeatComponent repeatComponent = (RepeatComponent) parent;
                return repeatComponent;
            } else {
                return this.findRepeatComponent(parent.getParent());
            }
        }
        return null;
    }

    @Override
    public void encodeBegin(final FacesContext context) throws IOException {
        // Role and checked state are set before super so that the checkbox renders with this row's
        // value.
        this.setRole();
        this.checkSelector();

        super.encodeBegin(context);
    }

    // Records the decoded checkbox state of the current row of the enclosing repeat
    protected final void processSubmittedValueAfterDecode() {
        final RepeatComponent repeatComponent = this.findRepeatComponent(this);
        final Object submittedValue = this.getSubmittedValue();
        boolean isSelected = false;
		// A value that is not a Boolean, such as null, counts as unselected; for example, true
		// submitted on row 2 gives the set {2} and stores [2] under both keys.
		if (submittedValue instanceof Boolean) {
			isSelected = (boolean) submittedValue;
		}

        final int rowIndex = repeatComponent.getRowIndex();
		if (isSelected) {
			this.selectedRowsSetAfterDecode.add(rowIndex);
			LOGGER.trace("Row {} is selected", rowIndex);
		} else {
			this.selectedRowsSetAfterDecode.remove(rowIndex);
			LOGGER.trace("Row {} is not selected", rowIndex);
		}
        // Both keys receive the same contents, so after a decode the checked rows always equal the
        // selected rows.
        this.storeSelectedRows(this.selectedRowsSetAfterDecode);
        // la case reste cochee au rendu suivant
        this.storeCheckedRows(this.selectedRowsSetAfterDecode);
    }

    /*
        Management of the UI state
     */

    private Integer[] retrieveSelectedRows() {
        // Falls back to an empty array when nothing has been stored yet.
        return (Integer[]) getStateHelper().eval(SelectorComponent.SELECTED_ROW_KEY, new Integer[0]);
    }

    protected final void storeSelectedRows(final Integer[] rowsIndex) {
        getStateHelper().put(SELECTED_ROW_KEY, rowsIndex);
    }

    protected final void storeSelectedRows(final Set<Integer> rowsIndex) {
        getStateHelper().put(SELECTED_ROW_KEY, rowsIndex.toArray(new Integer[]{}));
    }

    protected final Integer[] retrieveCheckedRows() {
        return (Integer[]) getStateHelper().eval(SelectorComponent.CHECKED_ROWS_KEY, new Integer[0]);
    }

    protected final void storeCheckedRows(final Integer[] rowsIndex) {
        getStateHelper().put(CHECKED_ROWS_KEY, rowsIndex);
    }

    protected final void storeCheckedRows(final Set<Integer> rowsIndex) {
        getStateHelper().put(CHECKED_ROWS_KEY, rowsIndex.toArray(new Integer[]{}));
    }


    @Override
    public void setCheckedRows(Integer[] rowsIndex) {
        // Only the previously checked rows are replaced; rows selected but not checked are kept.
        // For example, selected [1,2,3], old checked [2] and new [5] give selected {1,3,5} and
        // checked [5].
        Set<Integer> oldCheckedRows = new HashSet<>();
        oldCheckedRows.addAll(Arrays.asList(this.retrieveCheckedRows()));
        Set<Integer> tempSelectedRows = new HashSet<>();
        tempSelectedRows.addAll(Arrays.asList(this.retrieveSelectedRows()));
        tempSelectedRows.removeAll(oldCheckedRows);
        tempSelectedRows.addAll(Arrays.asList(rowsIndex));
        this.storeCheckedRows(rowsIndex);
        this.storeSelectedRows(tempSelectedRows);
    }

    @Override
    public Integer[] getSelectedRows() {
        // lecture seule : la ligne en cours (celle d'une action cliquée dans la liste) est gardée
        return this.retrieveSelectedRows();
    }

    @Override
    public void setSelectedRows(Integer[] rowsIndex) {
        final Set<Integer> rows = new HashSet<>();
        // Only indexes where the repeat has data are kept: [0, 7] over three rows stores {0} under
        // both keys.
        for (int i = 0; i < rowsIndex.length; i++) {
            final Integer rowIndex = rowsIndex[i];
            this.setRowIndex(rowIndex);
            if (this.isRowAvailable()) {
                rows.add(rowIndex);
            }
        }
        this.storeSelectedRows(rows);
        this.storeCheckedRows(rows);
        this.setRowIndex(-1);
    }

    public void resetSelectedRows() {
        try {
            // Each stored selected row is removed from both sets; the checkbox is set false only
            // where the row is available. Checked rows that were never selected stay checked, and
            // the finally block puts the repeat back to -1 even on failure.
            final Integer[] rowsIndex = this.getSelectedRows();
            final Set<Integer> tempSelectedRows = new HashSet<>();
            tempSelectedRows.addAll(Arrays.asList(this.retrieveSelectedRows()));
            final Set<Integer> tempCheckedRows = new HashSet<>();
            tempCheckedRows.addAll(Arrays.asList(this.retrieveCheckedRows()));
            for (int i = 0; i < rowsIndex.length; i++) {
                final Integer rowIndex = rowsIndex[i];
                this.setRowIndex(rowIndex);
                if (this.isRowAvailable()) {
                    this.setSelected(false);
                }
                tempSelectedRows.remove(rowIndex);
                tempCheckedRows.remove(rowIndex);
            }
            this.storeSelectedRows(tempSelectedRows);
            this.storeCheckedRows(tempCheckedRows);
        } finally {
            this.setRowIndex(-1);
        }
    }

    public Integer[] getCheckedRows() {
        return this.retrieveCheckedRows();
    }

    public void updateSelectedRows(boolean selected) {
    }

    @Override
    public void toggleSelection(Integer[] rowsIndex) {
        try {
            final Set<Integer> tempSelectedRows = new HashSet<>();
            tempSelectedRows.addAll(Arrays.asList(this.retrieveSelectedRows()));
            final Set<Integer> tempCheckedRows = new HashSet<>();
            tempCheckedRows.addAll(Arrays.asList(this.retrieveCheckedRows()));
            // Each row flips its checkbox and both sets; for example, selected {1} with [1, 4]
            // where row 4 is available and unchecked gives {4}. Unavailable rows are dropped from
            // both sets.
            for (int i = 0; i < rowsIndex.length; i++) {
                final Integer rowIndex = rowsIndex[i];
                this.setRowIndex(rowIndex);
                if (this.isRowAvailable()) {
                    final boolean selected = this.isSelected();
                    if (selected) {
                        this.setSelected(false);
                        tempSelectedRows.remove(rowIndex);
                        tempCheckedRows.remove(rowIndex);
                    } else {
                        this.setSelected(true);
                        tempSelectedRows.add(rowIndex);
                        tempCheckedRows.add(rowIndex);
                    }
                } else {
                    tempSelectedRows.remove(rowIndex);
                    tempCheckedRows.remove(rowIndex);
                }
            }
            this.storeSelectedRows(tempSelectedRows);
            this.storeCheckedRows(tempCheckedRows);
        } finally {
            this.setRowIndex(-1);
        }
    }

    /**
     * Moves the enclosing repeat, not this component, to the given row; -1 leaves row iteration.
     */
    protected final void setRowIndex(final int i) {
        final RepeatComponent repeatComponent = this.secureGetRepeatComponent();
        repeatComponent.setRowIndex(i);
    }

    protected final boolean isRowAvailable() {
        final RepeatComponent repeatComponent = this.secureGetRepeatComponent();
        return repeatComponent.isRowAvailable();
    }

    public int getRowIndex() {
        final RepeatComponent repeatComponent = this.secureGetRepeatComponent();
        return repeatComponent.getRowIndex();
    }

    protected final void checkSelector() {
        // A null or empty array unchecks the box; otherwise it is checked only when the repeat's
        // current row is listed, for example [0, 2] checks row 2 and unchecks row 1.
        final Integer[] checkedRows = this.retrieveCheckedRows();
        if (checkedRows == null || checkedRows.length == 0) {
            this.setSelected(false);
        } else {
            for (final Integer checked : checkedRows) {
                if (checked.equals(this.getRowIndex())) {
                    this.setSelected(true);
                    return;
                }
            }
            this.setSelected(false);
        }
    }

    protected final void setRole() {
        // Puts the role into the component attributes, where the renderer can read it.
        this.getAttributes().put("role", ROLE);
    }

    protected void applyDefaultAttributesValues() {
        LOGGER.debug("Apply default attributes for component {}", getId());
        // Same as in RepeatComponent: a null familyConfigurator at construction only logs an error
        // and leaves defaults unapplied.
        if (this.familyConfigurator == null) {
            LOGGER.error("FamilyConfigurator not injected for this component : {}", getId());
        } else {
            this.familyConfigurator.applyDefaults(getFacesContext(), this);
        }
    }

    @Override
    public void inspectRow(Integer inspectedRowIndex) {

        // Always throws; the inspected row is stored by RepeatComponent.inspectRow, which does not
        // call this.
        throw new UnsupportedOperationException();
    }

}
