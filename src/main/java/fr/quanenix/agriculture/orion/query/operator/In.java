package fr.quanenix.agriculture.orion.query.operator;

import fr.quanenix.agriculture.orion.query.Operator;

/**
 * Appartenance à une collection.
 */
public class In extends Operator {

    private static final long serialVersionUID = 1L;

    /**
     * False by default. Not part of equals or hashCode, so reversed and plain In operators compare
     * equal.
     */
    private boolean reverse;

    public In() {
        super("parmi");
    }

    /**
     * @return true si la propriété est cherchée dans la collection donnée en
     *         valeur, false si la valeur est cherchée parmi les éléments de la
     *         propriété
     */
    public boolean isReverse() {
        return reverse;
    }

    public void setReverse(boolean reverse) {
        this.reverse = reverse;
    }
}
