package fr.quanenix.agriculture.orion.query.operator;

import fr.quanenix.agriculture.orion.query.Operator;

/**
 * Propriété strictement inférieure à la valeur.
 */
public class LessThan extends Operator {

    private static final long serialVersionUID = 1L;

    public LessThan() {
        // Binary: isUnary stays false, so the expression expects a value.
        super("inférieur à");
    }
}
