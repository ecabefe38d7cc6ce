package fr.quanenix.agriculture.orion.query.operator;

import fr.quanenix.agriculture.orion.query.Operator;

/**
 * Propriété contenant la valeur, en respectant la casse.
 */
public class ContainsCaseSensitive extends Operator {

    private static final long serialVersionUID = 1L;

    public ContainsCaseSensitive() {
        // A distinct class, not case-switchable, so it never equals a Contains.
        super("contient (casse respectée)");
    }
}
