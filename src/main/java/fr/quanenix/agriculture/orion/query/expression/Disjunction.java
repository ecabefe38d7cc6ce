package fr.quanenix.agriculture.orion.query.expression;

/**
 * Disjonction (ou) des expressions.
 */
public class Disjunction extends Junction {

    /**
     * Class-only equality from Junction: any two disjunctions are equal.
     */
    private static final long serialVersionUID = 1L;
}
