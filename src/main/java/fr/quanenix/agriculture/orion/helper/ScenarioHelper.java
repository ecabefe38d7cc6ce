/*
 * Turns an ordered list of scenario items into one query expression by walking the list from last
 * to first. Each item's junction is replaced by a fresh instance of the same class and chained
 * under the previously created junction. Each item's expression is attached to the deepest
 * junction so far. If a root junction ends up with a single child, that child is returned instead.
 */
package fr.quanenix.agriculture.orion.helper;

import fr.quanenix.agriculture.orion.OrionRuntimeException;
import fr.quanenix.agriculture.orion.query.Expression;
import fr.quanenix.agriculture.orion.query.expression.Junction;
import fr.quanenix.agriculture.orion.scenario.ScenarioItem;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Helper managing {@link Scenario}s
 * 
 *
 */
public class ScenarioHelper {
	
	private static final Logger LOGGER = LoggerFactory.getLogger(ScenarioHelper.class);
	
	/**
	 * Build the expression tree from the selected scenario items.
	 * 
	 * @param scenarioItemsList the list of scenario items
	 * @return the expression tree
	 */
	public static Expression buildExpressionTree(
			final List<ScenarioItem> scenarioItemsList) {
		LOGGER.trace("Building expression tree");
		// The expressionTree variable is the root that gets returned, and lastJunction is the most
		// recently created junction, which receives the following expressions and nested
		// junctions.
		Expression expressionTree = null;
		Junction lastJunction = null;
		// The walk runs in reverse, so the last item's junction becomes the root. For example,
		// [A(OR, a), B(AND, b)] builds AND(b, OR(a)).
		for (int i = scenarioItemsList.size() - 1; i >= 0; i--) {
			ScenarioItem scenarioItem = scenarioItemsList.get(i);
			Junction junction = scenarioItem.getJunction();
			if (junction != null) {
				try {
					// on va copier une instance de la junction
					// sinon elle serait copiée plusieurs fois
					junction = (Junction) junction.getClass().newInstance();
					
					if (expressionTree == null) {
						LOGGER.trace("Defining junction {} as the expression tree root",junction);
						expressionTree = junction;
						lastJunction = junction;
					} else {
						LOGGER.trace("Adding junction {} to the expression tree",junction);
						// The new junction is nested inside the previous one, and the chain only
						// deepens; it never returns to a shallower level.
						lastJunction.add(new Expression[] { junction });
						lastJunction = junction;
					}
				} catch (InstantiationException ex) {
					LOGGER.error("Unable to instanciate a copy of the junction");
					throw new OrionRuntimeException("Unable to instanciate a copy of the junction",ex);
				} catch (IllegalAccessException ex) {
					LOGGER.error("Unable to instanciate a copy of the junction");
					throw new OrionRuntimeException("Unable to instanciate a copy of the junction",ex);
				}
			}

			// The copy is built with the no-argument constructor, so it keeps only the class of
			// the original junction and none of its state.
			Expression expression = scenarioItem.getScenarioEntity().getExpression();
			if (expression != null) {
				if (expressionTree == null) {
					LOGGER.trace("Defining expression {} as the expression tree root",expression);
					// An expression found before any junction ends the walk here. For example, if
					// the last item has no junction, only its expression is returned and every
					// earlier item is ignored.
					return expression;
				}
				LOGGER.trace("Adding expression {} to the expression tree's last junction: {}",expression,lastJunction);
				lastJunction.add(new Expression[] { expression });
			}
		}
		
		// Only the root is unwrapped, so a nested junction with a single child stays as it is. For
		// example, a lone item OR(e) yields e.
		if (expressionTree instanceof Junction
				&& ((Junction) expressionTree).getExpressions().size() == 1) {
			LOGGER.trace("ExpressionTree contains start with Junction with only one Expression: {}. Returning only the child Expression",expressionTree);
			expressionTree = (Expression) ((Junction) expressionTree).getExpressions().get(0);
		}

		// The result is null for an empty list.
		return expressionTree;
	}
}
