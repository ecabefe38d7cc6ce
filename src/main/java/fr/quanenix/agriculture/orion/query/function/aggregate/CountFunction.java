/*
 * Declares a query function node that passes its argument expressions unchanged to
 * AbstractFunction and adds no logic of its own.
 */
package fr.quanenix.agriculture.orion.query.function.aggregate;

import fr.quanenix.agriculture.orion.query.Expression;
import fr.quanenix.agriculture.orion.query.function.AbstractFunction;

/**
 * Nombre de valeurs non nulles.
 */
public class CountFunction extends AbstractFunction {

    private static final long serialVersionUID = 1L;

    /**
     * Varargs accept any number of arguments, including none, and nothing is checked here.
     */
    public CountFunction(Expression... args) {
        super(args);
    }
}
