/*
 * Holds an ordered list of translation strategies and, given any object, returns the first one
 * whose canTranslate accepts it, or null when none does. configure() gives each listed strategy a
 * reference back to this provider, so strategies that translate sub-expressions can look up other
 * strategies through it. List order therefore decides which strategy wins when several accept the
 * same object.
 */
package fr.quanenix.agriculture.orion.persistence.hibernate.query.translator.hql;

import fr.quanenix.agriculture.o2.kernel.Configurable;
import fr.quanenix.agriculture.orion.persistence.hibernate.query.translator.TranslatorStrategy;
import fr.quanenix.agriculture.orion.persistence.hibernate.query.translator.TranslatorStrategyProvider;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Default implementation of a TranslatorStrategyProvider.
 * 
 */
public class DefaultHQLTranslatorStrategyProvider implements TranslatorStrategyProvider, Configurable {

	private static final Logger LOGGER = LoggerFactory.getLogger(DefaultHQLTranslatorStrategyProvider.class);

	/**
	 * Starts empty, so every lookup returns null until strategies are set; the getter returns this
	 * same list, not a copy.
	 */
	private List<TranslatorStrategy> translatorStrategies = new ArrayList<TranslatorStrategy>();

	/**
	 * The getter.
	 * 
	 * @return List<TranslatorStrategy> translatorStrategies
	 */
	public List<TranslatorStrategy> getTranslatorStrategies() {
		return this.translatorStrategies;
	}

	/**
	 * Sets the translatorStrategies
	 * 
	 * @param translatorStrategies
	 *            translatorStrategies
	 */
	public void setTranslatorStrategies(final List<TranslatorStrategy> translatorStrategies) {
		// Replaces the list reference only; strategies set after configure() has run have no
		// provider until configure() is called again.
		this.translatorStrategies = translatorStrategies;
	}

	@Override
	public TranslatorStrategy getTranslatorStrategyFor(final Object object) {
		// Linear scan in list order; with two strategies both accepting an object, the earlier one
		// is always returned.
		for (final TranslatorStrategy translatorStrategy : this.translatorStrategies) {
			if (translatorStrategy.canTranslate(object)) {
				LOGGER.debug("TranslatorStrategy found for {}", object);
				return translatorStrategy;
			}
		}
		LOGGER.debug("TranslatorStrategy not found for {}", object);
		// Callers shown here turn this null into an IllegalStateException.
		return null;
	}

	@Override
	public void configure() throws Exception {
		for (final TranslatorStrategy translatorStrategy : this.translatorStrategies) {
			// Without this call, strategies such as the negation one cannot reach their
			// sub-expression strategies.
			translatorStrategy.setTranslatorStrategyProvider(this);
		}
	}
}
