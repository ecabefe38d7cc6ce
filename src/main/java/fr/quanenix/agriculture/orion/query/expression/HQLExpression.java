package fr.quanenix.agriculture.orion.query.expression;

import fr.quanenix.agriculture.orion.query.Expression;

/**
 * Fragment HQL écrit tel quel dans la clause where.
 * 
 * @deprecated préférer les expressions du modèle de requête
 */
@Deprecated
public class HQLExpression implements Expression {

    private static final long serialVersionUID = 1L;

    private String query;

    /**
     * @param query
     *            fragment HQL
     */
    public HQLExpression(String query) {
        // Kept as given with no parsing, so it must be a valid fragment for the where clause.
        this.query = query;
    }

    public String getQuery() {
        return query;
    }
}
