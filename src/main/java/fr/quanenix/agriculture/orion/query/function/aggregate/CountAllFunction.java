/*
 * Count aggregate over all values, written count(all x); its arguments are stored by the function
 * base in the order passed.
 */
package fr.quanenix.agriculture.orion.query.function.aggregate;

import fr.quanenix.agriculture.orion.query.Expression;
import fr.quanenix.agriculture.orion.query.function.AbstractFunction;

/**
 * Nombre de toutes les valeurs (<code>count(all x)</code>).
 */
public class CountAllFunction extends AbstractFunction {

    private static final long serialVersionUID = 1L;

    public CountAllFunction(Expression... args) {
        super(args);
    }
}
