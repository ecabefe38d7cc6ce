/*
 * Operator labelled "contient" whose case sensitivity is the inherited flag, false until set.
 */
package fr.quanenix.agriculture.orion.query.operator;

/**
 * Propriété contenant la valeur.
 */
public class Contains extends CaseSensitiveableOperator {

    private static final long serialVersionUID = 1L;

    public Contains() {
        super("contient");
    }
}
