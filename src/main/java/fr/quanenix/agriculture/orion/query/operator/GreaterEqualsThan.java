package fr.quanenix.agriculture.orion.query.operator;

import fr.quanenix.agriculture.orion.query.Operator;

/**
 * Propriété supérieure ou égale à la valeur.
 */
public class GreaterEqualsThan extends Operator {

    private static final long serialVersionUID = 1L;

    public GreaterEqualsThan() {
        // Binary: isUnary stays false, so the expression expects a value.
        super("supérieur ou égal à");
    }
}
