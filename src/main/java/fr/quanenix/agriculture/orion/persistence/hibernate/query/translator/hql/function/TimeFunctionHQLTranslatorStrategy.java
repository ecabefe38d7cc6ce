/*
 * One strategy serves six time-part functions: canTranslate admits exactly the second, minute,
 * hour, day, month and year function classes, and getFunctionKeyWord maps each to its HQL keyword.
 * Argument handling is inherited unchanged, so only the keyword differs between them.
 */
package fr.quanenix.agriculture.orion.persistence.hibernate.query.translator.hql.function;

import fr.quanenix.agriculture.orion.persistence.hibernate.query.translator.hql.AbstractFunctionHQLTranslatorStrategy;
import fr.quanenix.agriculture.orion.query.Function;
import fr.quanenix.agriculture.orion.query.function.time.DayFunction;
import fr.quanenix.agriculture.orion.query.function.time.HourFunction;
import fr.quanenix.agriculture.orion.query.function.time.MinuteFunction;
import fr.quanenix.agriculture.orion.query.function.time.MonthFunction;
import fr.quanenix.agriculture.orion.query.function.time.SecondFunction;
import fr.quanenix.agriculture.orion.query.function.time.YearFunction;

/**
 * 
 * HQL function translator for time functions.
 * 
 */
public class TimeFunctionHQLTranslatorStrategy extends AbstractFunctionHQLTranslatorStrategy {

  /**
   * {@inheritDoc}
   * 
   * @see fr.quanenix.agriculture.orion.persistence.hibernate.query.translator.TranslatorStrategy#canTranslate(java.lang.Object)
   */
  @Override
  public boolean canTranslate(final Object object) {
    if (object != null) {
      // Each test compares the exact class, so subclasses of these six are rejected here even
      // though getFunctionKeyWord would map them.
      return SecondFunction.class.equals(object.getClass())
          || MinuteFunction.class.equals(object.getClass())
          || HourFunction.class.equals(object.getClass())
          || DayFunction.class.equals(object.getClass())
          || MonthFunction.class.equals(object.getClass())
          || YearFunction.class.equals(object.getClass());
    }
    return false;
  }

  /**
   * {@inheritDoc}
   * 
   * @see fr.quanenix.agriculture.orion.persistence.hibernate.query.translator.hql.AbstractFunctionHQLTranslatorStrategy#getFunctionKeyWord(fr.quanenix.agriculture.orion.query.Function)
   */
  @Override
  protected String getFunctionKeyWord(final Function function) {
    // instanceof checks run in order and the first match wins; for the six exact classes admitted
    // by canTranslate exactly one check matches.
    if (function instanceof SecondFunction) return "second";
    if (function instanceof MinuteFunction) return "minute";
    if (function instanceof HourFunction) return "hour";
    if (function instanceof DayFunction) return "day";
    if (function instanceof MonthFunction) return "month";
    if (function instanceof YearFunction) return "year";

    // Reached only for a Function that is none of the six types, for example when canTranslate was
    // not consulted first.
    throw new IllegalArgumentException("Uknown time function.");
  }
}
