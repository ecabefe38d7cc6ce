package fr.quanenix.agriculture.orion.query.expression;

/**
 * Conjonction (et) des expressions.
 */
public class Conjunction extends Junction {

    /**
     * Class-only equality from Junction: any two conjunctions are equal.
     */
    private static final long serialVersionUID = 1L;
}
