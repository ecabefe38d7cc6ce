/*
 * Operator labelled "est vrai" that overrides isUnary, so it applies to the property alone.
 */
package fr.quanenix.agriculture.orion.query.operator;

import fr.quanenix.agriculture.orion.query.Operator;

/**
 * Propriété booléenne vraie.
 */
public class IsTrue extends Operator {

    private static final long serialVersionUID = 1L;

    public IsTrue() {
        super("est vrai");
    }

    /**
     * Returning true means the operator is never given a compared value.
     */
    @Override
    public boolean isUnary() {
        return true;
    }
}
