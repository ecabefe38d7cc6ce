package fr.quanenix.agriculture.orion.view;

import fr.quanenix.agriculture.orion.query.Expression;
import fr.quanenix.agriculture.orion.query.Join;
import fr.quanenix.agriculture.orion.query.Order;
import fr.quanenix.agriculture.orion.query.Query;

import java.util.List;

/**
 * A View manages by a Query Form Model.
 * 
 */
public interface QueryFormView extends FormView {

	/**
	 * @return an expression from the given user filters.
	 */
	Expression getExpression();

	/**
	 * @return the user joins.
	 */
	List<Join> getJoins();

	/**
	 * @return the user orders.
	 */
	List<Order> getUserOrders();

	/**
	 * Update this form view to match the given query expressions.
	 * 
	 * @param query
	 *            the current query.
	 */
	void update(Query query);

	/**
	 * Update this form view to match the operators declared in the query expressions.
	 * 
	 * @param query
	 *            the current query.
	 */
	void updateOperators(Query query);

	/**
	 * Resets this form view; unlike update and updateOperators, it takes no query.
	 */
	void reset();

	/**
	 * Update this form if the query has changed
	 * 
	 * @param query
	 *            the current query
	 */
	void updateIfNeeded(Query query);

}
