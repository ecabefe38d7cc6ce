/*
 * Declares a time-package query function node that forwards its argument expressions to
 * AbstractFunction unchanged.
 */
package fr.quanenix.agriculture.orion.query.function.time;

import fr.quanenix.agriculture.orion.query.Expression;
import fr.quanenix.agriculture.orion.query.function.AbstractFunction;

/**
 * Jour d'une date.
 */
public class DayFunction extends AbstractFunction {

    private static final long serialVersionUID = 1L;

    /**
     * The constructor does not check how many arguments it receives.
     */
    public DayFunction(Expression... args) {
        super(args);
    }
}
