package fr.quanenix.agriculture.orion.query.expression;

import fr.quanenix.agriculture.orion.query.Expression;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Jonction d'expressions. Deux jonctions sont égales si elles sont de la même
 * classe ; le code de hachage ne dépend que du nom de la classe (il est stocké
 * en base par les éléments de scénario).
 */
public abstract class Junction implements Expression {

    private static final long serialVersionUID = 1L;

    private List<Expression> expressions = new ArrayList<Expression>();

    /**
     * Ajoute des expressions à la jonction.
     * 
     * @param added
     *            expressions ajoutées
     */
    public void add(Expression... added) {
        getExpressions().addAll(Arrays.asList(added));
    }

    /**
     * @param expression
     *            expression ajoutée
     */
    public void addExpression(Expression expression) {
        getExpressions().add(expression);
    }

    public List<Expression> getExpressions() {
        // Recreated lazily, so this never returns null even if the field was left null.
        if (expressions == null) {
            expressions = new ArrayList<Expression>();
        }
        return expressions;
    }

    public void setExpressions(List<Expression> expressions) {
        // A null list becomes an empty one; a non-null list is kept by reference, so the caller's
        // later changes show here.
        this.expressions = expressions == null ? new ArrayList<Expression>() : expressions;
    }

    @Override
    public boolean equals(Object obj) {
        // The expressions are ignored: two junctions of the same class with different contents are
        // equal.
        return obj != null && getClass().equals(obj.getClass());
    }

    @Override
    public int hashCode() {
        return getClass().getName().hashCode();
    }
}
