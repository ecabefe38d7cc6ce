package fr.quanenix.agriculture.orion.query;

import fr.quanenix.agriculture.orion.query.expression.Junction;
import fr.quanenix.agriculture.orion.query.expression.Negation;
import fr.quanenix.agriculture.orion.query.expression.SimpleExpression;

import java.util.ArrayList;
import java.util.List;

/**
 * Base d'une requête sur une classe métier : l'expression de la clause where,
 * les jointures et les tris. Les listes ne sont jamais null.
 */
public abstract class AbstractBaseQuery implements QueryFragment {

    private static final long serialVersionUID = 1L;

    private Class<?> clazz;
    private Expression expression;
    private boolean distinct;
    private List<Join> joins = new ArrayList<Join>();
    private List<Order> orders = new ArrayList<Order>();
    /**
     * Getters rebuild a null list and setJoins turns null into an empty list, so callers always
     * get a list.
     */
    private List<Order> userOrders = new ArrayList<Order>();

    protected AbstractBaseQuery() {
    }

    /**
     * @param clazz
     *            classe métier requêtée
     */
    protected AbstractBaseQuery(Class<?> clazz) {
        this.clazz = clazz;
    }

    /**
     * Copie la classe, l'expression, les jointures et les tris d'une autre
     * requête (dans de nouvelles listes).
     * 
     * @param source
     *            requête copiée
     */
    protected AbstractBaseQuery(AbstractBaseQuery source) {
        this.clazz = source.clazz;
        // The expression is shared, not copied: changing it through one query changes the other.
        // The lists are new, but their Join and Order elements are shared.
        this.expression = source.expression;
        this.distinct = source.distinct;
        // Reads through the getters, so a null list in the source copies as empty.
        this.joins.addAll(source.getJoins());
        this.orders.addAll(source.getOrders());
        this.userOrders.addAll(source.getUserOrders());
    }

    public Class<?> getClazz() {
        return clazz;
    }

    public Expression getExpression() {
        return expression;
    }

    public void setExpression(Expression expression) {
        this.expression = expression;
    }

    public boolean isDistinct() {
        return distinct;
    }

    public void setDistinct(boolean distinct) {
        this.distinct = distinct;
    }

    public List<Join> getJoins() {
        if (joins == null) {
            joins = new ArrayList<Join>();
        }
        return joins;
    }

    public void setJoins(List<Join> joins) {
        this.joins = joins == null ? new ArrayList<Join>() : joins;
    }

    /**
     * @return les tris fixés de la requête (liste modifiable)
     */
    public List<Order> getOrders() {
        if (orders == null) {
            orders = new ArrayList<Order>();
        }
        return orders;
    }

    /**
     * @return les tris choisis par l'utilisateur, appliqués après les tris fixés
     *         (liste modifiable)
     */
    public List<Order> getUserOrders() {
        if (userOrders == null) {
            userOrders = new ArrayList<Order>();
        }
        return userOrders;
    }

    public void addOrder(Order order) {
        // Adds to the fixed orders, not to the user's orders.
        getOrders().add(order);
    }

    /**
     * Recherche les expressions simples dont le critère porte l'alias donné, à
     * travers les jonctions et les négations.
     * 
     * @param alias
     *            alias recherché
     * @return les expressions trouvées, liste vide si aucune
     */
    public List<Expression> findExpressionByAlias(String alias) {
        List<Expression> found = new ArrayList<Expression>();
        // A null expression yields an empty list.
        collectByAlias(expression, alias, found);
        return found;
    }

    private static void collectByAlias(Expression current, String alias, List<Expression> found) {
        if (current instanceof SimpleExpression) {
            Criterion criterion = ((SimpleExpression) current).getCriterion();
            // A null alias or a null criterion matches nothing.
            if (criterion != null && alias != null && alias.equals(criterion.getAlias())) {
                found.add(current);
            }
        } else if (current instanceof Junction) {
            // The search is depth-first, so matches come back in tree order; other expression
            // kinds are not searched.
            for (Expression child : ((Junction) current).getExpressions()) {
                collectByAlias(child, alias, found);
            }
        } else if (current instanceof Negation) {
            collectByAlias(((Negation) current).getExpression(), alias, found);
        }
    }
}
