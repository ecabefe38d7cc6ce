/*
 * Aggregate counting distinct values; the function base stores its arguments in the order passed.
 */
package fr.quanenix.agriculture.orion.query.function.aggregate;

import fr.quanenix.agriculture.orion.query.Expression;
import fr.quanenix.agriculture.orion.query.function.AbstractFunction;

/**
 * Nombre de valeurs distinctes.
 */
public class CountDistinctFunction extends AbstractFunction {

    private static final long serialVersionUID = 1L;

    /**
     * With no arguments, the list stays empty.
     */
    public CountDistinctFunction(Expression... args) {
        super(args);
    }
}
