/*
 * Operator labelled "commence par" whose case sensitivity comes from the inherited flag, false by
 * default.
 */
package fr.quanenix.agriculture.orion.query.operator;

/**
 * Propriété commençant par la valeur.
 */
public class StartsWith extends CaseSensitiveableOperator {

    private static final long serialVersionUID = 1L;

    public StartsWith() {
        super("commence par");
    }
}
