/*
 * Declares a query function node whose only behaviour is forwarding its argument expressions to
 * AbstractFunction.
 */
package fr.quanenix.agriculture.orion.query.function.aggregate;

import fr.quanenix.agriculture.orion.query.Expression;
import fr.quanenix.agriculture.orion.query.function.AbstractFunction;

/**
 * Somme des valeurs.
 */
public class SumFunction extends AbstractFunction {

    private static final long serialVersionUID = 1L;

    /**
     * Any argument count, including zero, is accepted without checks.
     */
    public SumFunction(Expression... args) {
        super(args);
    }
}
