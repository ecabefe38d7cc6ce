/*
 * Translates a simple expression whose operator is exactly IsNull into an HQL null test:
 * (alias.property is null). The criterion supplies the alias and property; the expression's value
 * is not read and no parameter is bound.
 */
package fr.quanenix.agriculture.orion.persistence.hibernate.query.translator.hql.operator;

import fr.quanenix.agriculture.orion.persistence.hibernate.query.translator.TranslatorContext;
import fr.quanenix.agriculture.orion.persistence.hibernate.query.translator.hql.AbstractSimpleExpressionHQLTranslatorStrategy;
import fr.quanenix.agriculture.orion.query.Criterion;
import fr.quanenix.agriculture.orion.query.expression.SimpleExpression;
import fr.quanenix.agriculture.orion.query.operator.IsNull;

/**
 * Translation : "A null".
 * 
 */
public class IsNullExpressionHQLTranslatorStrategy extends
		AbstractSimpleExpressionHQLTranslatorStrategy {

	/** Hibernate operator equivalent. */
	private static final String NULL = "is null";
	
	/**
	 * Exact class matching refuses null, subclasses of SimpleExpression and subclasses of IsNull.
	 */
	@Override
	public boolean canTranslate(Object object) {
		if (object == null){
			return false;
		}
		if(SimpleExpression.class.equals(object.getClass())){
			SimpleExpression simpleExpression =(SimpleExpression) object;
			return IsNull.class.equals(simpleExpression.getOperator().getClass());
		}
		return false;
	}

	@Override
	protected String translateSimpleExpression(
			SimpleExpression simpleExpression, TranslatorContext translatorContext) {
		// For alias t and property closedOn the output is (t.closedOn is null). Because nothing is
		// bound, the fragment contains no placeholder.
		Criterion criterion = simpleExpression.getCriterion();
		StringBuilder translatedObject = new StringBuilder();
        translatedObject.append("(");
        // technicalDataSheets.parameter._10_maturityDate is null
        translatedObject.append(computeAlias(translatorContext, criterion));
        translatedObject.append(".");
        translatedObject.append(criterion.getPropertyName());
        translatedObject.append(" ");
        translatedObject.append(NULL);
        translatedObject.append(")");
        return translatedObject.toString();
	}

}
