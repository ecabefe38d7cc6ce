/*
 * Operator labelled "égal à"; it keeps no state beyond the label given to Operator.
 */
package fr.quanenix.agriculture.orion.query.operator;

import fr.quanenix.agriculture.orion.query.Operator;

/**
 * Propriété égale à la valeur.
 */
public class Equals extends Operator {

    private static final long serialVersionUID = 1L;

    public Equals() {
        super("égal à");
    }
}
