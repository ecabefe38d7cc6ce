/*
 * Picks the translation strategy that handles a given fragment.
 */
package fr.quanenix.agriculture.orion.persistence.hibernate.query.translator;

public interface TranslatorStrategyProvider {

  TranslatorStrategy getTranslatorStrategyFor(Object f);
}
