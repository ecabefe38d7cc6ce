package fr.quanenix.agriculture.orion.view;

/**
 * The view of a list.
 * 
 */
public interface ListView extends ScrollableView, PropertiesContainer {

	/**
	 * Return the view size, i.e. the number of rows that this view currently holds.
	 * 
	 * @return the number of rows currently in view
	 */
	@Override
	int getSize();

	/**
	 * @return the number of the row currently edited in this view or -1 if no row is currently edited.
	 * @throws ViewNotAvailableException
	 *             if the view is not available
	 */
	int getEditedRow() throws ViewNotAvailableException;

	/**
	 * Return an Integer array where each member is the position of a selected row (starting a 0).
	 * @return an Integer array containing the list of selected rows, or null if no rows are selected.
	 * @throws ViewNotAvailableException
	 *             if the view is not available
	 */
	Integer[] getSelectedRows() throws ViewNotAvailableException;

	/**
	 * Replaces the selection with the given zero-based row positions. It is the counterpart of
	 * getSelectedRows, which returns null rather than an empty array when nothing is selected, so
	 * callers must handle both forms.
	 */
	void setSelectedRows(Integer[] selectedRows);

	/**
	 * Select a collection of rows of this view.
	 * @param rowsToCheck the indices of rows to select
	 */
	void setCheckedRows(Integer[] rowsToCheck);
	
	/**
	 * Toggle selection states for the given indices.
	 * @param selectedRows the indices of rows to toggle. 
	 */
	void toggleSelection(Integer[] selectedRows);

	/**
	 * Return the filter view corresponding to this list.
	 * 
	 * @return the filter view.
	 */
	@Deprecated
	FilterView getFilterView();

	/**
	 * Set the instance of controller at the given index.
	 * 
	 * @param rowIndex
	 *            the index of the row to select
	 */
	void inspectRow(Integer rowIndex);
	
	
}
