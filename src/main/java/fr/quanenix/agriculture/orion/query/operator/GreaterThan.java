package fr.quanenix.agriculture.orion.query.operator;

import fr.quanenix.agriculture.orion.query.Operator;

/**
 * Propriété strictement supérieure à la valeur.
 */
public class GreaterThan extends Operator {

    private static final long serialVersionUID = 1L;

    public GreaterThan() {
        // Binary: isUnary stays false, so the expression expects a value.
        super("supérieur à");
    }
}
