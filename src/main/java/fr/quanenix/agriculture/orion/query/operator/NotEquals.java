/*
 * Operator labelled "différent de"; apart from that label it adds nothing to Operator.
 */
package fr.quanenix.agriculture.orion.query.operator;

import fr.quanenix.agriculture.orion.query.Operator;

/**
 * Propriété différente de la valeur.
 */
public class NotEquals extends Operator {

    private static final long serialVersionUID = 1L;

    public NotEquals() {
        super("différent de");
    }
}
