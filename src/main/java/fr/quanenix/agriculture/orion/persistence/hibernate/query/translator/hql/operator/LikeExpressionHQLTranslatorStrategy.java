/*
 * Translates a simple expression whose operator is exactly Like into an HQL like test bound to a
 * named parameter. The value is turned into a string and adjusted by the inherited
 * case-sensitivity helper. A new parameter is then created, and the adjusted text is bound under
 * its name. The left-hand side comes from computeAliasClauseForStringCriterion, which takes the
 * same operator along with the alias and property.
 */
package fr.quanenix.agriculture.orion.persistence.hibernate.query.translator.hql.operator;

import fr.quanenix.agriculture.orion.persistence.hibernate.query.translator.TranslatorContext;
import fr.quanenix.agriculture.orion.persistence.hibernate.query.translator.hql.AbstractSimpleExpressionHQLTranslatorStrategy;
import fr.quanenix.agriculture.orion.query.CaseSensitiveable;
import fr.quanenix.agriculture.orion.query.Criterion;
import fr.quanenix.agriculture.orion.query.Operator;
import fr.quanenix.agriculture.orion.query.Parameter;
import fr.quanenix.agriculture.orion.query.expression.SimpleExpression;
import fr.quanenix.agriculture.orion.query.operator.Like;

/**
 * Translation : "A like value".
 * 
 */
public class LikeExpressionHQLTranslatorStrategy extends
		AbstractSimpleExpressionHQLTranslatorStrategy {


	
	/**
	 * Exact class comparisons: null, subclasses of SimpleExpression and subclasses of Like give
	 * false.
	 */
	@Override
	public boolean canTranslate(Object object) {
		if (object == null){
			return false;
		}
		if(SimpleExpression.class.equals(object.getClass())){
			SimpleExpression simpleExpression =(SimpleExpression) object;
			return Like.class.equals(simpleExpression.getOperator().getClass());
		}
		return false;
	}

	@Override
	protected String translateSimpleExpression(
			SimpleExpression simpleExpression, TranslatorContext translatorContext) {
		Criterion criterion = simpleExpression.getCriterion();
		Operator operator = simpleExpression.getOperator();
        Parameter parameter = (Parameter) simpleExpression.getValue();
		StringBuilder translatedObject = new StringBuilder();
        translatedObject.append("(");
        // String.valueOf turns a null parameter value into the text null instead of failing.
        String convertedValue = String.valueOf((Object) parameter.getValue());
        // The operator must implement CaseSensitiveable, or this cast throws a ClassCastException.
        convertedValue =  convertValueForCaseSensitiveableOperator((CaseSensitiveable)operator,convertedValue);
        Parameter likeParameter = createParameter(translatorContext, parameter);
        // The converted string is put after createParameter returns, so it is the value this
        // method leaves bound under the new name.
        translatorContext.putParameter(likeParameter.getName(), convertedValue);
        // technicalDataSheets.parameter._10_objectName like :g_10_objectName
        translatedObject
                .append(computeAliasClauseForStringCriterion((CaseSensitiveable)operator, computeAlias(translatorContext, criterion), criterion.getPropertyName()));
        // For parameter name p the fragment ends with like :p followed by the closing parenthesis.
        translatedObject.append(" like :");
        translatedObject.append(likeParameter.getName());
        translatedObject.append(")");
        return translatedObject.toString();
	}
}
