/*
 * Average aggregate; its arguments are kept by the shared function base, in the order they are
 * passed.
 */
package fr.quanenix.agriculture.orion.query.function.aggregate;

import fr.quanenix.agriculture.orion.query.Expression;
import fr.quanenix.agriculture.orion.query.function.AbstractFunction;

/**
 * Moyenne des valeurs.
 */
public class AvgFunction extends AbstractFunction {

    private static final long serialVersionUID = 1L;

    public AvgFunction(Expression... args) {
        super(args);
    }
}
