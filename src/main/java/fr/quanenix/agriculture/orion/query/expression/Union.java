package fr.quanenix.agriculture.orion.query.expression;

/**
 * Union des ensembles d'objets donnés par chaque expression.
 */
public class Union extends Junction {

    private static final long serialVersionUID = 1L;
}
