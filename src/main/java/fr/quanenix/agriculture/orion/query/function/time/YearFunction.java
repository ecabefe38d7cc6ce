/*
 * Declares a time-package query function node that passes its argument expressions unchanged to
 * AbstractFunction.
 */
package fr.quanenix.agriculture.orion.query.function.time;

import fr.quanenix.agriculture.orion.query.Expression;
import fr.quanenix.agriculture.orion.query.function.AbstractFunction;

/**
 * Année d'une date.
 */
public class YearFunction extends AbstractFunction {

    private static final long serialVersionUID = 1L;

    /**
     * The constructor accepts zero or more expressions and validates none of them.
     */
    public YearFunction(Expression... args) {
        super(args);
    }
}
