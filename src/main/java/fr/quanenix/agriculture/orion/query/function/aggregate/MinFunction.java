/*
 * Declares a query function node that forwards its arguments to AbstractFunction and defines
 * nothing else.
 */
package fr.quanenix.agriculture.orion.query.function.aggregate;

import fr.quanenix.agriculture.orion.query.Expression;
import fr.quanenix.agriculture.orion.query.function.AbstractFunction;

/**
 * Plus petite valeur.
 */
public class MinFunction extends AbstractFunction {

    private static final long serialVersionUID = 1L;

    /**
     * No arity check is made; any argument count reaches the superclass unchanged.
     */
    public MinFunction(Expression... args) {
        super(args);
    }
}
