/*
 * Operator labelled "est faux" that overrides isUnary to report that it takes only the property.
 */
package fr.quanenix.agriculture.orion.query.operator;

import fr.quanenix.agriculture.orion.query.Operator;

/**
 * Propriété booléenne fausse.
 */
public class IsFalse extends Operator {

    private static final long serialVersionUID = 1L;

    public IsFalse() {
        super("est faux");
    }

    /**
     * Returning true means no compared value is attached to this operator.
     */
    @Override
    public boolean isUnary() {
        return true;
    }
}
