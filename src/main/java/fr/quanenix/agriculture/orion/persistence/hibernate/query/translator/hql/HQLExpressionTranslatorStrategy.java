/*
 * Passes the query text held by an HQLExpression straight through as the translated HQL fragment.
 * Only objects whose exact class is HQLExpression are accepted, and nothing is added to the
 * translator context.
 */
package fr.quanenix.agriculture.orion.persistence.hibernate.query.translator.hql;

import fr.quanenix.agriculture.orion.persistence.hibernate.query.translator.TranslationException;
import fr.quanenix.agriculture.orion.persistence.hibernate.query.translator.TranslatorContext;
import fr.quanenix.agriculture.orion.query.QueryFragment;
import fr.quanenix.agriculture.orion.query.expression.HQLExpression;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * {@link TranslatorStrategy} for {@link HQLExpression}. HQL expression localy
 * translated with there content.
 * 
 */
@Deprecated
public class HQLExpressionTranslatorStrategy extends AbstractHQLTranslatorStrategy {
	private static final Logger LOGGER = LoggerFactory.getLogger(HQLExpressionTranslatorStrategy.class);

	@Override
	public boolean canTranslate(final Object object) {
		if (object == null) {
			return false;
		}

		// Exact class comparison, so a subclass of HQLExpression is rejected and the provider
		// moves on to the next strategy.
		if (HQLExpression.class.equals(object.getClass())) {
			return true;
		}

		return false;
	}

	@Override
	public String performTranslation(final QueryFragment object, final TranslatorContext translatorContext) throws TranslationException {
		final HQLExpression hqlExpression = (HQLExpression) object;

		// Build the where clause
		StringBuilder hqlBuilder = new StringBuilder("");
		// The text is used as is, with no alias prefix and no named parameter registered, unlike
		// values handled through createParameter.
		hqlBuilder.append(hqlExpression.getQuery());

		LOGGER.debug("Translate HQLExpression : {}", hqlBuilder.toString());

		return hqlBuilder.toString();
	}

}
