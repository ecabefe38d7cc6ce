package fr.quanenix.agriculture.orion.view;

/**
 * Selectable rows container.
 */
public interface SelectableRows {

    /**
     * Selector component identifier.
     */
    String SELECTOR_COMPONENT_ID = "selector";

    /**
     * Return the selected rows.
     * 
     * @return Selected rows.
     */
    Integer[] getSelectedRows();

    /**
     * Set selected rows.
     * 
     * @param selectedRows Selected rows.
     */
    void setSelectedRows(final Integer[] selectedRows);

    /**
     * Set checked rows.
     * 
     * @param checkedRows Checked rows.
     */
    void setCheckedRows(final Integer[] checkedRows);

    /**
     * Return the checked rows.
     * 
     * @return Checked rows.
     */
    Integer[] getCheckedRows();

    /**
     * Reset selected rows.
     */
    void resetSelectedRows();

    /**
     * Toggle the selection of the given rows.
     * 
     * @param rows Rows indexes.
     */
    void toggleSelection(final Integer[] rows);

    /**
     * Update the list of selected rows with the value of the current row and
     * the given check.
     * 
     * @param checked <code>true</code> if the current row is checked.
     */
    void updateSelectedRows(final boolean checked);

    /**
     * Return the current row index.
     * 
     * @return The current row index.
     */
    int getRowIndex();

    /**
     * Inspect the given row.
     * 
     * @param row Row index to inspect.
     */
    void inspectRow(final Integer row);

}
