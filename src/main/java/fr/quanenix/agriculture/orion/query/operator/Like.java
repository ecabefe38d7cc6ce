package fr.quanenix.agriculture.orion.query.operator;

/**
 * Propriété correspondant au motif donné en valeur (<code>%</code>, <code>_</code>).
 */
public class Like extends CaseSensitiveableOperator {

    private static final long serialVersionUID = 1L;

    public Like() {
        // Wildcards come from the value itself; case is ignored by default.
        super("ressemble à");
    }
}
