package fr.quanenix.agriculture.orion.query.expression;

/**
 * Intersection des ensembles d'objets donnés par chaque expression.
 */
public class Intersection extends Junction {

    /**
     * Class-only equality from Junction: any two intersections are equal.
     */
    private static final long serialVersionUID = 1L;
}
