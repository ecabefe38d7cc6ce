package fr.quanenix.agriculture.orion.persistence.hibernate.query.translator.hql;

import fr.quanenix.agriculture.o2.kernel.Inject;
import fr.quanenix.agriculture.orion.persistence.hibernate.query.translator.TranslatorContext;
import fr.quanenix.agriculture.orion.persistence.hibernate.query.translator.TranslatorStrategy;
import fr.quanenix.agriculture.orion.persistence.hibernate.query.translator.TranslatorStrategyProvider;
import fr.quanenix.agriculture.orion.query.Query;
import fr.quanenix.agriculture.orion.query.translator.Translator;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Hibernate HQL <code>Query</code> translator. Query to HQL <code>Query</code>.
 * 
 */
public class HQLTranslator implements Translator {
	private static final long serialVersionUID = -334058280822607369L;
	/**
	 * Default target alias if none is set.
	 */
	private static final String DEFAULT_TARGET_ALIAS = "a";
	/**
	 * TranslatorStrategyProvider used while translating a <code>Query</code>
	 */
	@Inject("fr.quanenix.agriculture.orion.persistence.hibernate.query.translator.hql.TranslatorStrategyProvider")
	private TranslatorStrategyProvider translatorStrategyProvider;
	/**
	 * Translation context. (Move to a strategy).
	 */
	private final TranslatorContext translatorContext = new TranslatorContext();

	/**
	 * Translate the given <code>Query</code> object into a
	 * <code>Query</code> object.
	 * 
	 * @param query
	 *            the source Query object.
	 * @return the translated Query object.
	 * @throws NullPointerException
	 *             if <code>query</code> arguement is <code>null</code>
	 */
	@Override
	public Object translate(final Query query) throws Exception {
		// A null query is rejected explicitly, as the javadoc states.
		if (query == null) {
			throw new NullPointerException();
		}

		// Retrieve the strategy for this object
		final TranslatorStrategy translatorStrategy = this.translatorStrategyProvider.getTranslatorStrategyFor(query);
		if (translatorStrategy == null) {
			throw new IllegalStateException(new StringBuilder("Missing strategy : cannot translate ").append(query).toString());
		}

		// The context is a single field reused on every call. getParameters reflects only the
		// latest translated query and must be read before the next translate call.
		translatorContext.reset();
		translatorContext.setQuery(query);

		// Translate
		final Object translated = translatorStrategy.translate(query, translatorContext);
		LOGGER.debug("Translation {}", translated);
		LOGGER.debug("Parameters {}", translatorContext.getParameters());
		return translated;
	}

	/**
	 * Obtient le stragégie de traducteur utilisé.
	 * 
	 * @return TranslatorStrategyProvider A strategy to translate a specialized
	 *         pattern.
	 */
	public TranslatorStrategyProvider getTranslatorStrategyProvider() {
		return this.translatorStrategyProvider;
	}

	/**
	 * La <code>TranslatorStrategyProvider</code> est utilisée pour effectuee la
	 * traduction.
	 * 
	 * @param translatorStrategyProvider
	 *            The translatorStrategyProvider to set.
	 */
	public void setTranslatorStrategyProvider(final TranslatorStrategyProvider translatorStrategyProvider) {
		this.translatorStrategyProvider = translatorStrategyProvider;
	}

	/**
	 * Get where parameters extracted from criterion values. Those values should
	 * be used with the translated query.
	 * 
	 * @return Map of parameters
	 */
	public Map getParameters() {
		return this.translatorContext.getParameters();
	}

	/**
	 * Compute the default target alias from the query translator strategy, or
	 * the default alias if no strategy provider is set.
	 * 
	 * @return String the alias computed
	 */
	@Deprecated
	public String getAlias() {
		// TODO Use new translator context
		// to get the default target alias
		final Query query = new Query();
		// An empty Query is used only to find the strategy that handles queries. That strategy
		// must extend AbstractBaseQueryHQLTranslatorStrategy for the cast to succeed. Without a
		// provider, "a" is returned.
		if (this.translatorStrategyProvider != null) {
			final AbstractBaseQueryHQLTranslatorStrategy queryToHQLTranslatorStrategy = (AbstractBaseQueryHQLTranslatorStrategy) this.translatorStrategyProvider
			        .getTranslatorStrategyFor(query);
			return queryToHQLTranslatorStrategy.getDefaultTargetAlias();
		}
		return DEFAULT_TARGET_ALIAS;
	}

	private static final Logger LOGGER = LoggerFactory.getLogger(HQLTranslator.class);

}
