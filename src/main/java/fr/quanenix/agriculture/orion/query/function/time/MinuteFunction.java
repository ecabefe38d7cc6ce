/*
 * Declares a time-package query function node that only forwards its argument expressions to
 * AbstractFunction.
 */
package fr.quanenix.agriculture.orion.query.function.time;

import fr.quanenix.agriculture.orion.query.Expression;
import fr.quanenix.agriculture.orion.query.function.AbstractFunction;

/**
 * Minutes d'une date.
 */
public class MinuteFunction extends AbstractFunction {

    private static final long serialVersionUID = 1L;

    /**
     * Argument count and nulls are left unchecked by this constructor.
     */
    public MinuteFunction(Expression... args) {
        super(args);
    }
}
