/*
 * Turns a query-model simple expression whose operator is exactly GreaterThan into a parenthesised
 * HQL comparison. canTranslate gates the strategy. translateSimpleExpression then joins the
 * criterion's alias and property, the > operator, and the inherited translateParameter output.
 */
package fr.quanenix.agriculture.orion.persistence.hibernate.query.translator.hql.operator;

import fr.quanenix.agriculture.orion.persistence.hibernate.query.translator.TranslationException;
import fr.quanenix.agriculture.orion.persistence.hibernate.query.translator.TranslatorContext;
import fr.quanenix.agriculture.orion.persistence.hibernate.query.translator.hql.AbstractSimpleExpressionHQLTranslatorStrategy;
import fr.quanenix.agriculture.orion.query.Criterion;
import fr.quanenix.agriculture.orion.query.Parameter;
import fr.quanenix.agriculture.orion.query.expression.SimpleExpression;
import fr.quanenix.agriculture.orion.query.operator.GreaterThan;

/**
 * Translation : "A greater than B".
 * 
 */
public class GreaterThanExpressionHQLTranslatorStrategy extends
		AbstractSimpleExpressionHQLTranslatorStrategy {

	/** Hibernate operator equivalent. */
	private static final String GREATER_THAN = ">";
	
	/**
	 * Matching is by exact class, so each of these returns false: a null object, a subclass of
	 * SimpleExpression, or an operator that only extends GreaterThan.
	 */
	@Override
	public boolean canTranslate(Object object) {
		if (object == null){
			return false;
		}
		if(SimpleExpression.class.equals(object.getClass())){
			SimpleExpression simpleExpression =(SimpleExpression) object;
			return GreaterThan.class.equals(simpleExpression.getOperator().getClass());
		}
		return false;
	}

	@Override
	protected String translateSimpleExpression(
			SimpleExpression simpleExpression, TranslatorContext translatorContext)
			throws TranslationException {
		Criterion criterion = simpleExpression.getCriterion();
        // The value must be a Parameter; any other value type fails here with a ClassCastException
        // before any text is built.
        Parameter parameter = (Parameter) simpleExpression.getValue();
        Object translatedParameter = translateParameter(translatorContext, parameter);
		StringBuilder translatedObject = new StringBuilder();
        translatedObject.append("(");
        // technicalDataSheets.parameter._10_maturityDate > :g_10_maturityDate.
        translatedObject
                .append(computeAlias(translatorContext, criterion));
        translatedObject.append(".");
        translatedObject.append(criterion.getPropertyName());
        translatedObject.append(" ");
        translatedObject.append(GREATER_THAN);
        // The translateParameter result goes straight after the operator with no space added here,
        // so any spacing comes from that result.
        translatedObject.append(translatedParameter);
        translatedObject.append(")");
        return translatedObject.toString();
	}

}
