/*
 * Removes simple expressions whose operator is exactly Inactive from the generated HQL.
 * canTranslate claims them, and the overridden performTranslation returns an empty string for
 * them, so no condition is emitted. translateSimpleExpression returns null, and this class's
 * performTranslation never calls it.
 */
package fr.quanenix.agriculture.orion.persistence.hibernate.query.translator.hql.operator;

import fr.quanenix.agriculture.orion.persistence.hibernate.query.translator.TranslationException;
import fr.quanenix.agriculture.orion.persistence.hibernate.query.translator.TranslatorContext;
import fr.quanenix.agriculture.orion.persistence.hibernate.query.translator.hql.AbstractSimpleExpressionHQLTranslatorStrategy;
import fr.quanenix.agriculture.orion.query.QueryFragment;
import fr.quanenix.agriculture.orion.query.expression.SimpleExpression;
import fr.quanenix.agriculture.orion.query.operator.Inactive;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Rien ne sera fait pour inactive :
 * Entrées : <code>this.idLogique = :idLogique and this.inactiv = 'false' and this.foo = :foo</code>
 * Sortie : <code>this.idLogique = :idLogique and this.foo = :foo</code>, le this.inactive= 'false' disparait.
 * 
 */
public class InactiveExpressionHQLTranslatorStrategy extends
		AbstractSimpleExpressionHQLTranslatorStrategy {

	/** Logger. */
    private static final Logger LOGGER = LoggerFactory.getLogger(InactiveExpressionHQLTranslatorStrategy.class);
	
	/**
	 * Exact class checks reject null, subclasses of SimpleExpression and subclasses of Inactive.
	 */
	@Override
	public boolean canTranslate(Object object) {
		if (object == null){
			return false;
		}
		if(SimpleExpression.class.equals(object.getClass())){
			SimpleExpression simpleExpression =(SimpleExpression) object;
			return Inactive.class.equals(simpleExpression.getOperator().getClass());
		}
		return false;
	}

	@Override
	public String performTranslation(QueryFragment queryFragment,
			TranslatorContext translatorContext) throws TranslationException {
		// A fragment that is not a SimpleExpression fails this cast with a ClassCastException; the
		// cast only feeds the debug log below.
		SimpleExpression simpleExpression = (SimpleExpression) queryFragment;
		LOGGER.debug ("Skipping inactive {}", simpleExpression);
		// The skipped condition yields empty text, not null.
		return "";
	}
	
	@Override
	protected String translateSimpleExpression(
			SimpleExpression simpleExpression, TranslatorContext translatorContext) {
		return null;
	}

}
