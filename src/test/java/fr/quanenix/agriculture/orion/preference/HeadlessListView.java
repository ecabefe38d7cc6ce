/*
 * Implements ListView without a user interface, keeping only the checked rows and a modified flag.
 * check, setSelectedRows and setCheckedRows all replace the same array, so the last call by the
 * user or the controller wins. Paging reports a single page: index 0, size Integer.MAX_VALUE, one
 * page in all. Every other member either does nothing or returns a fixed value.
 */
package fr.quanenix.agriculture.orion.preference;

import fr.quanenix.agriculture.orion.view.FilterView;
import fr.quanenix.agriculture.orion.view.ListView;

import java.util.HashMap;
import java.util.Map;

/**
 * Vue de liste sans JSF (celles du programme sont des composants JSF), une seule page : elle tient les lignes
 * cochées, que l'utilisateur coche ({@link #check(Integer...)}) ou que le contrôleur coche.
 */
public class HeadlessListView implements ListView {

    /**
     * Starts empty. setSelectedRows never leaves it null, but an explicit check((Integer[]) null)
     * would.
     */
    private Integer[] selectedRows = new Integer[0];

    private boolean modified;

    /** L'utilisateur coche ces lignes (et décoche les autres). */
    public void check(Integer... rows) {
        // Stores the given array itself, and check() with no rows clears the selection.
        selectedRows = rows;
    }

    @Override
    public Integer[] getSelectedRows() {
        return selectedRows;
    }

    @Override
    public void setSelectedRows(Integer[] selectedRows) {
        // Null becomes an empty array, so callers of getSelectedRows can iterate without a null
        // check.
        this.selectedRows = selectedRows == null ? new Integer[0] : selectedRows;
    }

    @Override
    public void setCheckedRows(Integer[] rowsToCheck) {
        // Checking and selecting are the same thing in this view.
        setSelectedRows(rowsToCheck);
    }

    /**
     * Ignored: toggling leaves the selection unchanged.
     */
    @Override
    public void toggleSelection(Integer[] rows) {
    }

    @Override
    public int getEditedRow() {
        // -1 means no row is being edited.
        return -1;
    }

    @Override
    public FilterView getFilterView() {
        return null;
    }

    @Override
    public void inspectRow(Integer rowIndex) {
    }

    @Override
    public int getSize() {
        // Always 0, whatever the controller's model holds.
        return 0;
    }

    @Override
    public void setPageIndex(int pageIndex) {
    }

    @Override
    public void previousPage() {
    }

    @Override
    public void nextPage() {
    }

    @Override
    public void firstPage() {
    }

    @Override
    public void lastPage() {
    }

    @Override
    public boolean isOnFirstPage() {
        return true;
    }

    @Override
    public boolean isOnLastPage() {
        return true;
    }

    @Override
    public int getPageIndex() {
        return 0;
    }

    @Override
    public int getPageSize() {
        // Large enough that every row fits on page 0, which agrees with getPageCount returning 1.
        return Integer.MAX_VALUE;
    }

    @Override
    public void setPageSize(int pageSize) {
    }

    @Override
    public int getPageCount() {
        return 1;
    }

    @Override
    public String getIteratorName() {
        return "row";
    }

    @Override
    public boolean isPropertyDisabled(String name) {
        return false;
    }

    @Override
    public void setPropertyDisabled(String name, boolean disabled) {
    }

    @Override
    public boolean isPropertyRendered(String name) {
        return true;
    }

    @Override
    public void setPropertyRendered(String name, boolean rendered) {
    }

    @Override
    public Map getModifiedProperties() {
        // A new empty map on every call, so no modified property is ever reported and changes to
        // the map are lost.
        return new HashMap();
    }

    @Override
    public String getLabel() {
        return null;
    }

    @Override
    public void setLabel(String label) {
    }

    @Override
    public String getShortLabel() {
        return null;
    }

    @Override
    public void setShortLabel(String shortLabel) {
    }

    @Override
    public boolean isModified() {
        return modified;
    }

    @Override
    public void setModified(boolean modified) {
        this.modified = modified;
    }

    @Override
    public void update() {
    }

    @Override
    public void initialize() {
    }

    @Override
    public void clean() {
    }

    @Override
    public void setControllerName(String controllerName) {
    }

    @Override
    public String getControllerName() {
        return null;
    }
}
