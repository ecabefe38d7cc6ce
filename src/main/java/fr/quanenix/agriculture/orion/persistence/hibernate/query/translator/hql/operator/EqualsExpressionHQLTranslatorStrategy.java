/*
 * Translates a SimpleExpression whose operator is exactly Equals into a parenthesised HQL equality
 * between alias.property and the value. Unlike the like-based strategies, the value is produced by
 * the base class's translateParameter and appended as returned, and that helper may throw
 * TranslationException.
 */
package fr.quanenix.agriculture.orion.persistence.hibernate.query.translator.hql.operator;

import fr.quanenix.agriculture.orion.persistence.hibernate.query.translator.TranslationException;
import fr.quanenix.agriculture.orion.persistence.hibernate.query.translator.TranslatorContext;
import fr.quanenix.agriculture.orion.persistence.hibernate.query.translator.hql.AbstractSimpleExpressionHQLTranslatorStrategy;
import fr.quanenix.agriculture.orion.query.Criterion;
import fr.quanenix.agriculture.orion.query.Parameter;
import fr.quanenix.agriculture.orion.query.expression.SimpleExpression;
import fr.quanenix.agriculture.orion.query.operator.Equals;

public class EqualsExpressionHQLTranslatorStrategy extends AbstractSimpleExpressionHQLTranslatorStrategy {

    private static final String EQUALS = "=";

    @Override
    public boolean canTranslate(Object objectToTranslate) {
        if (objectToTranslate == null) {
            return false;
        }

        // Both checks compare exact classes, so subclasses of SimpleExpression or of Equals are
        // left to other strategies.
        if (SimpleExpression.class.equals(objectToTranslate.getClass())) {
            SimpleExpression expression = (SimpleExpression) objectToTranslate;
            return Equals.class.equals(expression.getOperator().getClass());
        }

        return false;
    }

    @Override
    protected String translateSimpleExpression(final SimpleExpression simpleExpression, final TranslatorContext translatorContext)
        throws TranslationException {
        Criterion criterion = simpleExpression.getCriterion();
        // Precondition: the expression's value must be a Parameter, or this cast throws
        // ClassCastException.
        Parameter parameter = (Parameter) simpleExpression.getValue();
        // Whatever this returns is appended with its own string form, so any quoting or
        // placeholder syntax has to come from translateParameter.
        Object value = translateParameter(translatorContext, parameter);

        StringBuilder builder = new StringBuilder();
        builder.append("(");
        // There is a space before "=" but none after it: alias "p", property "area" and translated
        // value V give "(p.area =V)".
        builder.append(computeAlias(translatorContext, criterion)).append(".").append(criterion.getPropertyName()).append(" ").append(EQUALS).append(value);
        builder.append(")");

        return builder.toString();
    }

}
