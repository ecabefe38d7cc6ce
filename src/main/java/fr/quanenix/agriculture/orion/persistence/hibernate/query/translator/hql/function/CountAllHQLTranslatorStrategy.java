/*
 * Handles CountAllFunction nodes using the keyword "count", and differs from the plain count
 * strategy only by prefixing the translated argument with "all ". The argument itself is still
 * produced by the inherited translateArg.
 */
package fr.quanenix.agriculture.orion.persistence.hibernate.query.translator.hql.function;

import fr.quanenix.agriculture.orion.persistence.hibernate.query.translator.TranslationException;
import fr.quanenix.agriculture.orion.persistence.hibernate.query.translator.TranslatorContext;
import fr.quanenix.agriculture.orion.persistence.hibernate.query.translator.hql.AbstractFunctionHQLTranslatorStrategy;
import fr.quanenix.agriculture.orion.query.Expression;
import fr.quanenix.agriculture.orion.query.Function;
import fr.quanenix.agriculture.orion.query.function.aggregate.CountAllFunction;

/**
 * 
 * Strategy of translating a count all function into HQL query.
 * 
 */
public class CountAllHQLTranslatorStrategy extends AbstractFunctionHQLTranslatorStrategy {

  /**
   * {@inheritDoc}
   * 
   * @see fr.quanenix.agriculture.orion.persistence.hibernate.query.translator.TranslatorStrategy#canTranslate(java.lang.Object)
   */
  @Override
  public boolean canTranslate(final Object object) {
    // Exact class match, so subclasses are rejected and null returns false.
    if (object != null) return CountAllFunction.class.equals(object.getClass());
    return false;
  }

  /**
   * {@inheritDoc}
   * 
   * @see fr.quanenix.agriculture.orion.persistence.hibernate.query.translator.hql.AbstractFunctionHQLTranslatorStrategy#translateArg(fr.quanenix.agriculture.orion.query.Expression,
   * fr.quanenix.agriculture.orion.persistence.hibernate.query.translator.TranslatorContext)
   */
  @Override
  protected Object translateArg(final Expression arg,
      final TranslatorContext translatorContext) throws TranslationException {

    // The trailing space separates the prefix from the argument text; an argument translated as
    // "b.weight" becomes "all b.weight". Any TranslationException from the inherited call
    // propagates unchanged.
    StringBuilder translatedObject = new StringBuilder("all ");
    translatedObject.append(super.translateArg(arg, translatorContext));

    return translatedObject.toString();
  }

  /**
   * {@inheritDoc}
   * 
   * @see fr.quanenix.agriculture.orion.persistence.hibernate.query.translator.hql.AbstractFunctionHQLTranslatorStrategy#getFunctionKeyWord(fr.quanenix.agriculture.orion.query.Function)
   */
  @Override
  protected String getFunctionKeyWord(final Function function) {
    // Same keyword as the count and count distinct strategies; only the argument prefix tells them
    // apart.
    return "count";
  }
}
