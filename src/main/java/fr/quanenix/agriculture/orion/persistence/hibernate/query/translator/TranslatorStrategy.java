package fr.quanenix.agriculture.orion.persistence.hibernate.query.translator;

import fr.quanenix.agriculture.orion.query.QueryFragment;

public interface TranslatorStrategy {

  /**
   * Takes Object so a provider can test any candidate fragment against this strategy.
   */
  boolean canTranslate(Object f);

  /**
   * Translates a query fragment using the given translation context.
   *
   * @param f The query fragment
   * @param context The translation context
   * @throws TranslationException
   */
  Object translate(QueryFragment f, TranslatorContext context) throws TranslationException;

  /**
   * The provider is used to look up strategies for nested fragments.
   */
  void setTranslatorStrategyProvider(TranslatorStrategyProvider provider);

}
