/*
 * Operator labelled "est vide" that overrides isUnary to true, testing only the property.
 */
package fr.quanenix.agriculture.orion.query.operator;

import fr.quanenix.agriculture.orion.query.Operator;

/**
 * Propriété nulle.
 */
public class IsNull extends Operator {

    private static final long serialVersionUID = 1L;

    public IsNull() {
        super("est vide");
    }

    /**
     * Always unary, so no compared value is attached.
     */
    @Override
    public boolean isUnary() {
        return true;
    }
}
