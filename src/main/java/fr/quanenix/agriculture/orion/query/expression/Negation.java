/*
 * Holds one negated expression; the base query's alias search walks through it to reach the simple
 * expressions inside.
 */
package fr.quanenix.agriculture.orion.query.expression;

import fr.quanenix.agriculture.orion.query.Expression;

/**
 * Négation d'une expression.
 */
public class Negation implements Expression {

    private static final long serialVersionUID = 1L;

    private Expression expression;

    /**
     * @param expression
     *            expression niée
     */
    public Negation(Expression expression) {
        // Null is kept; the alias search then finds nothing below.
        this.expression = expression;
    }

    public Expression getExpression() {
        return expression;
    }
}
