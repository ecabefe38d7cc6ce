/*
 * Declares a time-package query function node that adds nothing beyond forwarding arguments to
 * AbstractFunction.
 */
package fr.quanenix.agriculture.orion.query.function.time;

import fr.quanenix.agriculture.orion.query.Expression;
import fr.quanenix.agriculture.orion.query.function.AbstractFunction;

/**
 * Secondes d'une date.
 */
public class SecondFunction extends AbstractFunction {

    private static final long serialVersionUID = 1L;

    /**
     * No arity or null check is made before the arguments reach the superclass.
     */
    public SecondFunction(Expression... args) {
        super(args);
    }
}
