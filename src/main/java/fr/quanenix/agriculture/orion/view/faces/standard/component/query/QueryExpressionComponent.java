package fr.quanenix.agriculture.orion.view.faces.standard.component.query;

import fr.quanenix.agriculture.orion.query.Expression;

/**
 * To plug a QueryExpression to UIComponent hierarchy.
 */
public interface QueryExpressionComponent extends QueryFragmentComponent {

    /**
     * Return the query expression.
     * 
     * @return the built query expression.
     */
    Expression getExpression();
}
