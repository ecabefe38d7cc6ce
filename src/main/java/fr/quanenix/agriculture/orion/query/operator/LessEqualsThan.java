package fr.quanenix.agriculture.orion.query.operator;

import fr.quanenix.agriculture.orion.query.Operator;

/**
 * Propriété inférieure ou égale à la valeur.
 */
public class LessEqualsThan extends Operator {

    private static final long serialVersionUID = 1L;

    public LessEqualsThan() {
        // Binary: isUnary stays false, so the expression expects a value.
        super("inférieur ou égal à");
    }
}
