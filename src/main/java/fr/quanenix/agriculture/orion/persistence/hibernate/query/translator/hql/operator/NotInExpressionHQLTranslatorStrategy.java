/*
 * Turns a simple expression whose operator is exactly NotIn into an HQL "not in" clause, with the
 * direction chosen by the operator's reverse flag. canTranslate accepts only that shape, and
 * translateSimpleExpression registers the value as a named query parameter and then builds the
 * aliased property path.
 */
package fr.quanenix.agriculture.orion.persistence.hibernate.query.translator.hql.operator;

import fr.quanenix.agriculture.orion.persistence.hibernate.query.translator.TranslatorContext;
import fr.quanenix.agriculture.orion.persistence.hibernate.query.translator.hql.AbstractSimpleExpressionHQLTranslatorStrategy;
import fr.quanenix.agriculture.orion.query.Criterion;
import fr.quanenix.agriculture.orion.query.Parameter;
import fr.quanenix.agriculture.orion.query.expression.SimpleExpression;
import fr.quanenix.agriculture.orion.query.operator.NotIn;

/**
 * Traduction : "A not in elements(B)". Ou inversé : "B not in (A[])".
 */
public class NotInExpressionHQLTranslatorStrategy extends AbstractSimpleExpressionHQLTranslatorStrategy {

    @Override
    public boolean canTranslate(Object object) {
        if (object == null) {
            return false;
        }
        if (SimpleExpression.class.equals(object.getClass())) {
            SimpleExpression simpleExpression = (SimpleExpression) object;
            // Exact class comparisons, so subclasses of SimpleExpression or NotIn are left to
            // other strategies.
            return NotIn.class.equals(simpleExpression.getOperator().getClass());
        }
        return false;
    }

    @Override
    protected String translateSimpleExpression(SimpleExpression simpleExpression, TranslatorContext translatorContext) {
        Criterion criterion = simpleExpression.getCriterion();
        // Both branches use the same named parameter, so it is registered once, before the branch.
        Parameter parameter = createParameter(translatorContext, (Parameter) simpleExpression.getValue());
        // With alias "a" and property "tags", this gives "a.tags".
        String property = computeAlias(translatorContext, criterion) + "." + criterion.getPropertyName();

        // With a parameter named p, reverse gives "(a.tags not in (:p))" and otherwise "(:p not in
        // elements(a.tags))".
        if (((NotIn) simpleExpression.getOperator()).isReverse()) {
            // la propriété n'est pas dans la collection passée en paramètre
            return "(" + property + " not in (:" + parameter.getName() + "))";
        }
        // le paramètre n'est pas parmi les éléments de la propriété collection
        return "(:" + parameter.getName() + " not in elements(" + property + "))";
    }
}
