package fr.quanenix.agriculture.orion.view;

import fr.quanenix.agriculture.orion.View;
import fr.quanenix.agriculture.orion.query.Expression;

/**
 * This is a sub form alike view only used by query form views. It is wrapping a set of conditions used by the parent
 * form owner to construct and apply the expression on the query.
 * 
 */
public interface FilterView extends View {

	/**
	 * @return the filter model
	 */
	Expression getExpression();

	/**
	 * Brings this filter view in line with the given expression model.
	 */
	void update(Expression model);
}
