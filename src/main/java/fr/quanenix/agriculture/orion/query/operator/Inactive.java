package fr.quanenix.agriculture.orion.query.operator;

import fr.quanenix.agriculture.orion.query.Operator;

/**
 * Opérateur d'une expression ignorée à la traduction.
 */
public class Inactive extends Operator {

    private static final long serialVersionUID = 1L;

    public Inactive() {
        // Binary per isUnary, although the expression is skipped at translation.
        super("inactif");
    }
}
