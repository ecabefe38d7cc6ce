package fr.quanenix.agriculture.orion.query;

/**
 * Tri sur une propriété. Deux tris sont égaux s'ils portent sur la même
 * propriété.
 */
public class Order implements QueryFragment, CaseSensitiveable {

    private static final long serialVersionUID = 1L;

    private String propertyName;
    private boolean ascending;
    private boolean caseSensitive;

    /**
     * Tri sans tenir compte de la casse.
     * 
     * @param propertyName
     *            nom de la propriété
     * @param ascending
     *            true pour un tri croissant
     */
    public Order(String propertyName, boolean ascending) {
        this(propertyName, ascending, false);
    }

    /**
     * @param propertyName
     *            nom de la propriété
     * @param ascending
     *            true pour un tri croissant
     * @param caseSensitive
     *            true pour tenir compte de la casse
     */
    public Order(String propertyName, boolean ascending, boolean caseSensitive) {
        this.propertyName = propertyName;
        this.ascending = ascending;
        this.caseSensitive = caseSensitive;
    }

    public String getPropertyName() {
        return propertyName;
    }

    public boolean isAscending() {
        return ascending;
    }

    public void setAscending(boolean ascending) {
        this.ascending = ascending;
    }

    @Override
    public boolean isCaseSensitive() {
        return caseSensitive;
    }

    @Override
    public void setCaseSensitive(boolean caseSensitive) {
        this.caseSensitive = caseSensitive;
    }

    @Override
    public boolean equals(Object obj) {
        // Only the property name counts: direction and case sensitivity are ignored, so a set
        // keeps one order per property and a reversed order on the same property is a duplicate.
        if (!(obj instanceof Order)) {
            return false;
        }
        String other = ((Order) obj).propertyName;
        // Two orders with null property names are equal.
        return propertyName == null ? other == null : propertyName.equals(other);
    }

    @Override
    public int hashCode() {
        // A null property name hashes to 0, matching equals.
        return propertyName == null ? 0 : propertyName.hashCode();
    }
}
