package fr.quanenix.agriculture.orion.query.operator;

/**
 * Propriété finissant par la valeur.
 */
public class EndsWith extends CaseSensitiveableOperator {

    private static final long serialVersionUID = 1L;

    public EndsWith() {
        // Case is ignored unless setCaseSensitive(true) is called on this operator.
        super("finit par");
    }
}
