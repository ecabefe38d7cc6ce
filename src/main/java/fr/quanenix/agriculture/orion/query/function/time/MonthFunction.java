/*
 * Declares a time-package query function node whose constructor hands its arguments straight to
 * AbstractFunction.
 */
package fr.quanenix.agriculture.orion.query.function.time;

import fr.quanenix.agriculture.orion.query.Expression;
import fr.quanenix.agriculture.orion.query.function.AbstractFunction;

/**
 * Mois d'une date.
 */
public class MonthFunction extends AbstractFunction {

    private static final long serialVersionUID = 1L;

    /**
     * Any number of expressions is accepted and forwarded without validation.
     */
    public MonthFunction(Expression... args) {
        super(args);
    }
}
