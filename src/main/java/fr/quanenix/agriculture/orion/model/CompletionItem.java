package fr.quanenix.agriculture.orion.model;

import java.io.Serializable;

/**
 * Proposition de complétion : une valeur, avec le libellé, l'info-bulle et l'icône sous lesquels elle est proposée.
 * <p>
 * Le navigateur renvoie la proposition choisie par le code de hachage de sa valeur ; {@link #NULL} est la proposition
 * « aucune correspondance ».
 *
 * @see fr.quanenix.agriculture.orion.view.CompletionProvider
 */
public class CompletionItem implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Valeur de la proposition « aucune correspondance » : distincte de toute valeur proposée.
     */
    private static final class NullValue implements Serializable {
        private static final long serialVersionUID = 1L;

        @Override
        public String toString() {
            // The no-match item has no label, so it is displayed as empty text.
            return "";
        }

        /**
         * Deserialization returns the shared instance, so isNull, which compares by identity,
         * still recognises NULL after a serialization round trip.
         */
        private Object readResolve() {
            return NULL_VALUE;
        }
    }

    /**
     * Must stay declared above NULL: static fields initialise in order, and building NULL first
     * would pass a null value to the constructor and throw.
     */
    private static final NullValue NULL_VALUE = new NullValue();

    /**
     * Proposition « aucune correspondance ».
     */
    public static final CompletionItem NULL = new CompletionItem(NULL_VALUE);

    /** Valeur proposée (jamais null). */
    private final Object value;

    /** Libellé affiché ; null : la valeur elle-même. */
    private String label;

    /** Info-bulle, null si aucune. */
    private String title;

    /** Classe CSS de l'icône, null si aucune. */
    private String icon;

    /**
     * @param value
     *            la valeur proposée, non null
     */
    public CompletionItem(Object value) {
        this(value, null, null, null);
    }

    /**
     * @param value
     *            la valeur proposée, non null
     * @param label
     *            le libellé affiché
     */
    public CompletionItem(Object value, String label) {
        this(value, label, null, null);
    }

    /**
     * @param value
     *            la valeur proposée, non null
     * @param label
     *            le libellé affiché (null : la valeur)
     * @param title
     *            l'info-bulle
     * @param icon
     *            la classe CSS de l'icône
     */
    public CompletionItem(Object value, String label, String title, String icon) {
        // Rejected because equals, hashCode, matches and toString all dereference the value.
        if (value == null) {
            throw new IllegalArgumentException("La valeur d'une proposition de complétion ne peut pas être null");
        }
        this.value = value;
        this.label = label;
        this.title = title;
        this.icon = icon;
    }

    public Object getValue() {
        return value;
    }

    /**
     * @return le libellé affiché, null s'il n'est pas défini (la valeur est alors affichée).
     */
    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    /**
     * @return vrai si c'est la proposition « aucune correspondance ».
     */
    public boolean isNull() {
        return value == NULL_VALUE;
    }

    /**
     * @param hashCode
     *            code de hachage renvoyé par le navigateur
     * @return vrai si la valeur de cette proposition a ce code de hachage.
     */
    public boolean matches(int hashCode) {
        // The browser returns only the hash code, so two values with equal hash codes cannot be
        // told apart here.
        return value.hashCode() == hashCode;
    }

    /**
     * Deux propositions sont égales si leurs valeurs le sont.
     */
    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof CompletionItem)) {
            return false;
        }
        // NullValue keeps identity equality, so NULL equals only items holding the shared no-match
        // value.
        return value.equals(((CompletionItem) other).value);
    }

    /**
     * @return le code de hachage de la valeur (celui que le navigateur renvoie).
     */
    @Override
    public int hashCode() {
        return value.hashCode();
    }

    @Override
    public String toString() {
        return label != null ? label : value.toString();
    }
}
