/*
 * Builds a whole query string from a base query by adding its clauses in order: select, from,
 * joins, where, group by and order by. Joins, the where expression and each order are handed to
 * whichever strategy the provider returns, and all of them share the same context. Subclasses
 * prepare the context first and may override the group by clause, which returns nothing here. For
 * example, a query with one join and one order becomes "select distinct a from pkg.Entity as a",
 * then the join text, then " where ..." and " order by ...".
 */
package fr.quanenix.agriculture.orion.persistence.hibernate.query.translator.hql;

import fr.quanenix.agriculture.orion.persistence.hibernate.query.translator.TranslationException;
import fr.quanenix.agriculture.orion.persistence.hibernate.query.translator.TranslatorContext;
import fr.quanenix.agriculture.orion.persistence.hibernate.query.translator.TranslatorStrategy;
import fr.quanenix.agriculture.orion.persistence.hibernate.query.translator.TranslatorStrategyProvider;
import fr.quanenix.agriculture.orion.query.AbstractBaseQuery;
import fr.quanenix.agriculture.orion.query.Expression;
import fr.quanenix.agriculture.orion.query.Join;
import fr.quanenix.agriculture.orion.query.Order;
import fr.quanenix.agriculture.orion.query.QueryFragment;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractBaseQueryHQLTranslatorStrategy extends AbstractHQLTranslatorStrategy {
  private static final Logger LOGGER = LoggerFactory.getLogger(AbstractBaseQueryHQLTranslatorStrategy.class);

	protected static final String LOWER = "lower";
	protected static final String SELECT_DISTINCT = "select distinct ";
	protected static final String AS = " as ";
	protected static final String ORDER_BY = " order by ";
	protected static final String SPACE = " ";
	protected static final String DESC = " desc";
	protected static final String ASC = " asc";
	protected static final String DEFAULT_TARGET_ALIAS = "a";

	public String getDefaultTargetAlias() {
		return DEFAULT_TARGET_ALIAS;
	}

  /**
   * The select clause must be built before the from clause, because it sets the default alias that
   * the from clause and the join strategies then read.
   */
  @Override
  public String performTranslation(QueryFragment f, TranslatorContext context) throws TranslationException {
    prepareTranslation(f, context);

    AbstractBaseQuery baseQuery = (AbstractBaseQuery) f;
    StringBuilder hqlBuilder = new StringBuilder();
    hqlBuilder.append(translateSelectClause(baseQuery, context));
    hqlBuilder.append(translateFromClause(context));
    hqlBuilder.append(translateJoinClauses(baseQuery, context));
    hqlBuilder.append(translateWhereClause(baseQuery, context));
    hqlBuilder.append(translateGroupByClause(baseQuery, context));
    hqlBuilder.append(translateOrderByClause(baseQuery, context));
    return hqlBuilder.toString();
  }

	protected abstract void prepareTranslation(Object f, TranslatorContext context);

	/**
	 * Uses alias "a" when the context has none. Any join at all forces "select distinct", so the
	 * same root row is not returned once for each joined row.
	 */
	protected String translateSelectClause(AbstractBaseQuery f, TranslatorContext context) throws TranslationException {
		if (context.getTargetAlias() == null) {
			context.setTargetAlias(getDefaultTargetAlias());
		}

		boolean forceDistinct = f.getJoins() != null && f.getJoins().size() > 0;
    LOGGER.debug("Force distinct is {}", forceDistinct);
		
		StringBuilder hqlBuilder = new StringBuilder();
    
		if (f.isDistinct() || forceDistinct) {
			hqlBuilder.append(SELECT_DISTINCT);
		} else {
			hqlBuilder.append(SELECT);
		}
    
		hqlBuilder.append(context.getTargetAlias());

    LOGGER.debug("Boolean Select clause is {}", hqlBuilder.toString());
		return hqlBuilder.toString();
	}

	/**
	 * Gives " from " followed by the query class's fully qualified name, " as " and the alias,
	 * such as " from pkg.Entity as a".
	 */
	protected String translateFromClause(TranslatorContext context) throws TranslationException {
    StringBuilder hqlBuilder = new StringBuilder(FROM);
		hqlBuilder.append(getBusinessClassName(context));
		hqlBuilder.append(AS);
		hqlBuilder.append(context.getTargetAlias());
    return hqlBuilder.toString();
  }

	/**
	 * Joins are translated in list order and concatenated with no separator, so each join's text
	 * must supply its own leading space. If the provider has no strategy for a join, an
	 * IllegalStateException is thrown rather than the checked TranslationException.
	 */
	protected String translateJoinClauses(AbstractBaseQuery baseQuery, TranslatorContext context) throws TranslationException {
		StringBuilder hqlBuilder = new StringBuilder(EMPTY_STRING);

		List<Join> joins = baseQuery.getJoins();
		for (Join join: joins) {
			TranslatorStrategyProvider provider = getTranslatorStrategyProvider();
			TranslatorStrategy strategy = provider.getTranslatorStrategyFor(join);
			if (strategy != null) {
				Object translatedJoin = strategy.translate(join, context);
				hqlBuilder.append(translatedJoin);
			} else {
				throw new IllegalStateException("Missing strategy: cannot translate " + baseQuery);
			}
		}
		return hqlBuilder.toString();
	}

	/**
	 * A null expression, or one that translates to null or "", adds no " where " keyword at all.
	 */
	protected String translateWhereClause(AbstractBaseQuery baseQuery, TranslatorContext context) throws TranslationException {
    StringBuilder hqlBuilder = new StringBuilder();
		if (baseQuery.getExpression() != null) {
			Expression whereClause = baseQuery.getExpression();
			TranslatorStrategyProvider provider = getTranslatorStrategyProvider();
			TranslatorStrategy strategy = provider.getTranslatorStrategyFor(whereClause);
			if (strategy != null) {
				String whereFragment = (String) strategy.translate(whereClause, context);
        if (whereFragment != null && !whereFragment.equals("")) {
          hqlBuilder.append(WHERE);
          hqlBuilder.append(whereFragment);
        }
			} else {
				throw new IllegalStateException("Missing strategy: cannot translate " + baseQuery);
			}
		}
    return hqlBuilder.toString();
  }

	protected String translateGroupByClause(AbstractBaseQuery baseQuery, TranslatorContext context) throws TranslationException {
		return EMPTY_STRING;
	}

	protected String translateHavingClause(AbstractBaseQuery baseQuery, TranslatorContext context) throws TranslationException {
		return EMPTY_STRING;
	}
	
	/**
	 * The query class is placed in the shared parameter map under "mainClass" only while the order
	 * strategy runs, and it is removed again afterwards.
	 */
	protected String processOrderedField(Class<?> mainClass, Order o, TranslatorContext context) throws TranslationException{
		TranslatorStrategyProvider provider = getTranslatorStrategyProvider();
		TranslatorStrategy strategy = provider.getTranslatorStrategyFor(o);
		if (strategy != null) {
			context.getParameters().put("mainClass", mainClass);
			String translateOrder = (String) strategy.translate(o, context);
			context.getParameters().remove("mainClass");
			return translateOrder;
		} else {
			throw new IllegalStateException("Missing strategy: cannot translate " + o);
		}
	}

	/**
	 * Fixed orders come before user orders, and the translated pieces are joined with ", ". For
	 * two orders translated as "a.name asc" and "a.id desc", the result is " order by a.name asc,
	 * a.id desc". With no orders, or only empty pieces, the result is "".
	 */
	protected String translateOrderByClause(AbstractBaseQuery baseQuery, TranslatorContext context) throws TranslationException {
    StringBuilder hqlBuilder = new StringBuilder();
		Class<?> mainClass=baseQuery.getClazz();
		List<Order> orders = new ArrayList<Order>();
		
		orders.addAll(baseQuery.getOrders());
		orders.addAll(baseQuery.getUserOrders());
		if (!orders.isEmpty()) {
      Object[] ordersArray = orders.toArray();
      for (int i = 0; i < ordersArray.length; i++) {
        Order o = (Order) ordersArray[i];
				String order = this.processOrderedField(mainClass, o, context);
        hqlBuilder.append(order);
        if (i + 1 < ordersArray.length) {
          hqlBuilder.append(COMMA);
          hqlBuilder.append(SPACE);
        }
      }
    }
    if (!EMPTY_STRING.equals(hqlBuilder.toString())) {
      hqlBuilder.insert(0, ORDER_BY);
    }
		return hqlBuilder.toString(); 
	}
	
}
