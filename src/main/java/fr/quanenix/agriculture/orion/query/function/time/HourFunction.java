/*
 * Declares a time-package query function node with no logic beyond passing its arguments to
 * AbstractFunction.
 */
package fr.quanenix.agriculture.orion.query.function.time;

import fr.quanenix.agriculture.orion.query.Expression;
import fr.quanenix.agriculture.orion.query.function.AbstractFunction;

/**
 * Heure d'une date.
 */
public class HourFunction extends AbstractFunction {

    private static final long serialVersionUID = 1L;

    /**
     * Varargs allow zero or more expressions, and none are validated here.
     */
    public HourFunction(Expression... args) {
        super(args);
    }
}
