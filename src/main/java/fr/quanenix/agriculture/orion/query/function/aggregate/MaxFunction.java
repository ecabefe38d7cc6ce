/*
 * Declares a query function node whose constructor only hands its argument expressions to
 * AbstractFunction.
 */
package fr.quanenix.agriculture.orion.query.function.aggregate;

import fr.quanenix.agriculture.orion.query.Expression;
import fr.quanenix.agriculture.orion.query.function.AbstractFunction;

/**
 * Plus grande valeur.
 */
public class MaxFunction extends AbstractFunction {

    /**
     * Fixed serial version, so serialized instances stay readable while the class shape is
     * unchanged.
     */
    private static final long serialVersionUID = 1L;

    public MaxFunction(Expression... args) {
        super(args);
    }
}
