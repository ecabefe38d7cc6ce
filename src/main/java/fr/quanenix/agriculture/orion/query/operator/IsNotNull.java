/*
 * Operator labelled "est renseigné" that overrides isUnary, so it tests the property alone.
 */
package fr.quanenix.agriculture.orion.query.operator;

import fr.quanenix.agriculture.orion.query.Operator;

/**
 * Propriété non nulle.
 */
public class IsNotNull extends Operator {

    private static final long serialVersionUID = 1L;

    public IsNotNull() {
        super("est renseigné");
    }

    /**
     * A constant true: the null check needs no compared value.
     */
    @Override
    public boolean isUnary() {
        return true;
    }
}
