/*
 * Builds a function call as its keyword followed by its arguments in parentheses. Each argument is
 * an expression that goes back through the provider to its own strategy, so arguments can nest
 * further functions and share the same context. Subclasses only supply the keyword text.
 */
package fr.quanenix.agriculture.orion.persistence.hibernate.query.translator.hql;

import fr.quanenix.agriculture.orion.persistence.hibernate.query.translator.TranslationException;
import fr.quanenix.agriculture.orion.persistence.hibernate.query.translator.TranslatorContext;
import fr.quanenix.agriculture.orion.persistence.hibernate.query.translator.TranslatorStrategy;
import fr.quanenix.agriculture.orion.persistence.hibernate.query.translator.TranslatorStrategyProvider;
import fr.quanenix.agriculture.orion.query.Expression;
import fr.quanenix.agriculture.orion.query.Function;
import fr.quanenix.agriculture.orion.query.QueryFragment;
import fr.quanenix.agriculture.orion.query.function.AbstractFunction;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractFunctionHQLTranslatorStrategy extends
    AbstractHQLTranslatorStrategy {
  private static final Logger LOGGER = LoggerFactory.getLogger(AbstractFunctionHQLTranslatorStrategy.class);

  /**
   * Emitted directly before the opening parenthesis, with no space in between.
   */
  protected abstract String getFunctionKeyWord(Function f);

  @Override
  public String performTranslation(QueryFragment f, TranslatorContext context)
      throws TranslationException {
    StringBuilder translatedObject = new StringBuilder();
    // The fragment must be an AbstractFunction; any other type fails here with a
    // ClassCastException.
    Function function = (AbstractFunction) f;


    translatedObject.append(getFunctionKeyWord(function));
    translatedObject.append(translateArgs(function, context));
    LOGGER.debug("Translation {}", translatedObject.toString());
    return translatedObject.toString();
  }

  /**
   * Each argument is followed by a comma, and the last comma is removed afterwards. With arguments
   * x and y, this gives "(x,y)".
   */
  protected String translateArgs(Function f, TranslatorContext context)
      throws TranslationException {
    StringBuilder translatedObject = new StringBuilder(OPENING_PARENTHESIS);
    for (Expression arg : f.getArgs()) {
      translatedObject.append(translateArg(arg, context));
      translatedObject.append(COMMA);
    }
    // drop the trailing comma, keeping the opening parenthesis when there are no args
    if (translatedObject.length() > OPENING_PARENTHESIS.length()) {
      translatedObject.deleteCharAt(translatedObject.length()-1);
    }
    translatedObject.append(CLOSING_PARENTHESIS);
    return translatedObject.toString();
  }

  /**
   * A missing strategy throws an IllegalStateException.
   */
  protected Object translateArg(Expression arg, TranslatorContext context)
      throws TranslationException {
    TranslatorStrategyProvider provider = getTranslatorStrategyProvider();
    TranslatorStrategy strategy = provider.getTranslatorStrategyFor(arg);
    
    if (strategy != null) {
      Object translatedObject =  strategy.translate(arg, context);
      return translatedObject;
    } else {
      throw new IllegalStateException("Missing strategy: cannot translate "
          + arg);
    }
  }
}
