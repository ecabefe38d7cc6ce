package fr.quanenix.agriculture.orion.navigation;

/**
 * Request parameters
 */
public class NavigationContextParameters {

    /** name of the page from where this action was launched */
    private String openerNavigationContextName;

    /** name of page controller containing the opener action method */
    private String openerPageControllerName;

    /** name of controller hosting opener action method */
    private String openerControllerName;

    /**
     * AJAX-UPDATE: name of property to update from Ajax Request
     */
    private String propertyName;

    /**
     * AJAX-UPDATE: index if display context is a table
     */
    private Integer rowIndex;

    /**
     * @return Returns the rowIndex.
     */
    public Integer getRowIndex() {
        // The row index is boxed and stays null until set, so callers must check for null before
        // unboxing it to int.
        return rowIndex;
    }

    /**
     * @param rowIndex
     *            The rowIndex to set.
     */
    public void setRowIndex(Integer rowIndex) {
        // No range check is made; null and negative values are stored as given.
        this.rowIndex = rowIndex;
    }

    /**
     * @return Returns the openerControllerName.
     */
    public String getOpenerControllerName() {
        return openerControllerName;
    }

    /**
     * @param openerControllerName
     *            The openerControllerName to set.
     */
    public void setOpenerControllerName(String openerControllerName) {
        this.openerControllerName = openerControllerName;
    }

    /**
     * @return Returns the openerNavigationContextName.
     */
    public String getOpenerNavigationContextName() {
        // Returns the name as stored. Nothing here checks that it names an existing navigation
        // context.
        return openerNavigationContextName;
    }

    /**
     * @param openerNavigationContextName
     *            The openerNavigationContextName to set.
     */
    public void setOpenerNavigationContextName(
            String openerNavigationContextName) {
        this.openerNavigationContextName = openerNavigationContextName;
    }

    /**
     * @return Returns the openerPageControllerName.
     */
    public String getOpenerPageControllerName() {
        return openerPageControllerName;
    }

    /**
     * @param openerPageControllerName
     *            The openerPageControllerName to set.
     */
    public void setOpenerPageControllerName(String openerPageControllerName) {
        this.openerPageControllerName = openerPageControllerName;
    }

    /**
     * @return Returns the propertyName.
     */
    public String getPropertyName() {
        // Stays null unless an Ajax update request has set it.
        return propertyName;
    }

    /**
     * @param propertyName
     *            The propertyName to set.
     */
    public void setPropertyName(String propertyName) {
        this.propertyName = propertyName;
    }

}
