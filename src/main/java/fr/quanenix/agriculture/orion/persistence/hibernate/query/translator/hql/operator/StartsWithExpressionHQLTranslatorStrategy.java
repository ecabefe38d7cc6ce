/*
 * Turns a simple expression whose operator is exactly StartsWith into an HQL prefix match such as
 * "(alias.property like 'value%')". canTranslate picks this strategy by exact class.
 * translateSimpleExpression then converts the parameter value through the base class helpers and
 * appends the wildcard.
 */
package fr.quanenix.agriculture.orion.persistence.hibernate.query.translator.hql.operator;

import fr.quanenix.agriculture.orion.persistence.hibernate.query.translator.TranslatorContext;
import fr.quanenix.agriculture.orion.persistence.hibernate.query.translator.hql.AbstractSimpleExpressionHQLTranslatorStrategy;
import fr.quanenix.agriculture.orion.query.CaseSensitiveable;
import fr.quanenix.agriculture.orion.query.Criterion;
import fr.quanenix.agriculture.orion.query.Operator;
import fr.quanenix.agriculture.orion.query.Parameter;
import fr.quanenix.agriculture.orion.query.expression.SimpleExpression;
import fr.quanenix.agriculture.orion.query.operator.StartsWith;

/**
 * Traduction : "A like 'valeur%'".
 */
public class StartsWithExpressionHQLTranslatorStrategy extends AbstractSimpleExpressionHQLTranslatorStrategy {

    protected static final String WILDCARD = "%";

    @Override
    public boolean canTranslate(Object objectToTranslate) {
        if (objectToTranslate == null) {
            return false;
        }

        // The classes are compared for equality, so subclasses of SimpleExpression or StartsWith
        // are not taken by this strategy.
        if (SimpleExpression.class.equals(objectToTranslate.getClass())) {
            SimpleExpression expression = (SimpleExpression) objectToTranslate;
            return StartsWith.class.equals(expression.getOperator().getClass());
        }
        return false;
    }

    @Override
    protected String translateSimpleExpression(final SimpleExpression simpleExpression, final TranslatorContext translatorContext) {
        Criterion criterion = simpleExpression.getCriterion();
        Operator operator = simpleExpression.getOperator();
        // The value must be a Parameter; any other value type fails here with a
        // ClassCastException.
        Parameter parameter = (Parameter) simpleExpression.getValue();

        StringBuilder translatedObject = new StringBuilder();
        translatedObject.append("(");
        // A null parameter value becomes the text "null" rather than failing.
        String value = String.valueOf((Object) parameter.getValue());
        value = convertValueForCaseSensitiveableOperator((CaseSensitiveable) operator, value);
        value = convertValueWithQuote(value);
        translatedObject.append(computeAliasClauseForStringCriterion((CaseSensitiveable) operator, computeAlias(translatorContext, criterion), criterion.getPropertyName()));
        translatedObject.append(" like ");
        // The wildcard is appended after both conversions, so neither of them sees it; for the
        // value "Bl" the pattern is 'Bl%' if the conversions leave it unchanged.
        translatedObject.append("'").append(value).append(WILDCARD).append("'");
        translatedObject.append(")");

        return translatedObject.toString();
    }

}
