/*
 * Accepts only objects whose exact class is Query and resets the translator context before
 * translating one.
 */
package fr.quanenix.agriculture.orion.persistence.hibernate.query.translator.hql;

import fr.quanenix.agriculture.orion.persistence.hibernate.query.translator.TranslatorContext;
import fr.quanenix.agriculture.orion.query.Query;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implementation of {@link TranslatorStrategy}, translates {@link Query} into HQL
 * <code>Query</code>.
 * 
 */
public class QueryToHQLTranslatorStrategy extends AbstractBaseQueryHQLTranslatorStrategy {

	private static final Logger LOGGER = LoggerFactory.getLogger(QueryToHQLTranslatorStrategy.class);

	@Override
	public boolean canTranslate(final Object object) {
		if (object == null) {
			return false;
		}
		return Query.class.equals(object.getClass());
	}

	@Override
	protected void prepareTranslation(final Object object, final TranslatorContext context) {
		// Clears whatever reset() holds in the context passed in, before this query's translation
		// starts.
		context.reset();
	}

}
