/*
 * Handles AvgFunction nodes for the inherited function translation, contributing only the HQL
 * keyword "avg"; argument handling comes unchanged from AbstractFunctionHQLTranslatorStrategy.
 */
package fr.quanenix.agriculture.orion.persistence.hibernate.query.translator.hql.function;

import fr.quanenix.agriculture.orion.persistence.hibernate.query.translator.hql.AbstractFunctionHQLTranslatorStrategy;
import fr.quanenix.agriculture.orion.query.Function;
import fr.quanenix.agriculture.orion.query.function.aggregate.AvgFunction;

/**
 * 
 * Strategy of translating an average function into HQL query.
 * 
 */
public class AvgHQLTranslatorStrategy extends AbstractFunctionHQLTranslatorStrategy {

  /**
   * {@inheritDoc}
   * 
   * @see fr.quanenix.agriculture.orion.persistence.hibernate.query.translator.TranslatorStrategy#canTranslate(java.lang.Object)
   */
  @Override
  public boolean canTranslate(final Object object) {
    // Exact class match, so a subclass of AvgFunction is not accepted; null returns false.
    if (object != null) return AvgFunction.class.equals(object.getClass());
    return false;
  }

  /**
   * {@inheritDoc}
   * 
   * @see fr.quanenix.agriculture.orion.persistence.hibernate.query.translator.hql.AbstractFunctionHQLTranslatorStrategy#getFunctionKeyWord(fr.quanenix.agriculture.orion.query.Function)
   */
  @Override
  protected String getFunctionKeyWord(final Function function) {
    // Returned whatever function is passed, since canTranslate admits a single type.
    return "avg";
  }
}
