/*
 * Translates a SimpleExpression whose operator is exactly ContainsCaseSensitive into an HQL "like"
 * test with a wildcard on both sides. Unlike the Contains strategy, it applies no case conversion:
 * the value is only quoted, and the property path is written as alias.property. The value must be
 * carried in a Parameter.
 */
package fr.quanenix.agriculture.orion.persistence.hibernate.query.translator.hql.operator;

import fr.quanenix.agriculture.orion.persistence.hibernate.query.translator.TranslatorContext;
import fr.quanenix.agriculture.orion.persistence.hibernate.query.translator.hql.AbstractSimpleExpressionHQLTranslatorStrategy;
import fr.quanenix.agriculture.orion.query.Criterion;
import fr.quanenix.agriculture.orion.query.Parameter;
import fr.quanenix.agriculture.orion.query.expression.SimpleExpression;
import fr.quanenix.agriculture.orion.query.operator.ContainsCaseSensitive;

public class ContainsSensitiveExpressionHQLTranslatorStrategy extends AbstractSimpleExpressionHQLTranslatorStrategy {

    protected static final String WILDCARD = "%";

    @Override
    public boolean canTranslate(Object objectToTranslate) {
        if (objectToTranslate != null) {
            if (SimpleExpression.class.equals(objectToTranslate.getClass())) {
                SimpleExpression expression = (SimpleExpression) objectToTranslate;
                // Exact class match, so subclasses of ContainsCaseSensitive are not accepted, and
                // a plain Contains is left to its own strategy.
                return ContainsCaseSensitive .class.equals(expression.getOperator().getClass());
            }
        }
        return false;
    }

    @Override
    protected String translateSimpleExpression(final SimpleExpression simpleExpression, final TranslatorContext translatorContext) {
        Criterion criterion = simpleExpression.getCriterion();
        Parameter parameter = (Parameter) simpleExpression.getValue();

        StringBuilder translatedObject = new StringBuilder();
        translatedObject.append("(");
        // Casting to Object makes a null parameter value become the text "null" instead of
        // throwing.
        String value = String.valueOf((Object) parameter.getValue());
        value = convertValueWithQuote(value);
        // The raw alias.property path is used with no case-sensitivity helper, so the comparison
        // follows the column as stored.
        translatedObject.append(computeAlias(translatorContext, criterion))
                        .append(".").append(criterion.getPropertyName());
        translatedObject.append(" like ");
        // Example: alias "p", property "name", value "Ab" gives "(p.name like '%Ab%')".
        translatedObject.append("'").append(WILDCARD).append(value).append(WILDCARD).append("'");
        translatedObject.append(")");

        return translatedObject.toString();

    }

}
