package fr.quanenix.agriculture.orion.query;

import java.io.Serializable;

/**
 * Opérateur d'une expression simple. Deux opérateurs sont égaux s'ils sont de
 * la même classe ; le code de hachage ne dépend que de la classe.
 */
public abstract class Operator implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String label;

    /**
     * @param label
     *            libellé de l'opérateur
     */
    protected Operator(String label) {
        this.label = label;
    }

    /**
     * @return true si l'opérateur n'a pas besoin de valeur
     */
    public boolean isUnary() {
        return false;
    }

    @Override
    public boolean equals(Object obj) {
        // The label and any subclass state are ignored, so two In operators with different reverse
        // flags are equal.
        return obj != null && getClass().equals(obj.getClass());
    }

    @Override
    public int hashCode() {
        // Hashes the class name only, consistent with equals.
        return getClass().getName().hashCode();
    }

    /**
     * @return le libellé de l'opérateur
     */
    @Override
    public String toString() {
        return label;
    }
}
