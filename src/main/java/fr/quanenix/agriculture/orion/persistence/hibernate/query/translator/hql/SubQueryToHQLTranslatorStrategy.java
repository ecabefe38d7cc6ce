/*
 * Translates a SubQuery into a parenthesised HQL fragment that can be embedded in an enclosing
 * query. performTranslation wraps the caller's context in a SubTranslatorContext bound to the sub
 * query, then appends the select, from, join, where, group by and order by pieces in that fixed
 * order between "(" and ")". Only the select clause is built here: it falls back to the alias "b"
 * when the context has none, adds distinct whenever joins exist, and can project just the primary
 * key instead of the whole entity.
 */
package fr.quanenix.agriculture.orion.persistence.hibernate.query.translator.hql;

import fr.quanenix.agriculture.orion.persistence.hibernate.query.translator.SubTranslatorContext;
import fr.quanenix.agriculture.orion.persistence.hibernate.query.translator.TranslationException;
import fr.quanenix.agriculture.orion.persistence.hibernate.query.translator.TranslatorContext;
import fr.quanenix.agriculture.orion.query.AbstractBaseQuery;
import fr.quanenix.agriculture.orion.query.QueryFragment;
import fr.quanenix.agriculture.orion.query.SubQuery;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *
 * Translator of a sub query into a HQL query.
 *
 *
 */
@SuppressWarnings("rawtypes")
public class SubQueryToHQLTranslatorStrategy extends AbstractBaseQueryHQLTranslatorStrategy {

  /** Slf4j Logger */
  private static final Logger LOGGER = LoggerFactory.getLogger(SubQueryToHQLTranslatorStrategy.class);

  /** The default target's alias. */
  protected static final String DEFAULT_TARGET_ALIAS = "b";

  /**
   * {@inheritDoc}
   * 
   * @see fr.quanenix.agriculture.orion.persistence.hibernate.query.translator.TranslatorStrategy#canTranslate(java.lang.Object)
   */
  @Override
  public boolean canTranslate(final Object object) {
    // Exact class comparison, so subclasses of SubQuery are rejected; null yields false instead of
    // throwing.
    if (object == null) return false;
    return object.getClass().equals(SubQuery.class);
  }

  /**
   * {@inheritDoc}
   * 
   * @see fr.quanenix.agriculture.orion.persistence.hibernate.query.translator.hql.AbstractBaseQueryHQLTranslatorStrategy#getDefaultTargetAlias()
   */
  @Override
  public String getDefaultTargetAlias() {
    // Read by translateSelectClause only when the context carries no alias yet.
    return DEFAULT_TARGET_ALIAS;
  }

  /**
   * {@inheritDoc}
   * 
   * @see fr.quanenix.agriculture.orion.persistence.hibernate.query.translator.hql.AbstractBaseQueryHQLTranslatorStrategy#prepareTranslation(java.lang.Object,
   * fr.quanenix.agriculture.orion.persistence.hibernate.query.translator.TranslatorContext)
   */
  @Override
  protected void prepareTranslation(final Object object, final TranslatorContext translatorContext) {
    // nothing to do
  }

  /**
   * {@inheritDoc}
   * 
   * @see fr.quanenix.agriculture.orion.persistence.hibernate.query.translator.TranslatorStrategy#performTranslation(fr.quanenix.agriculture.orion.query.QueryFragment,
   * fr.quanenix.agriculture.orion.persistence.hibernate.query.translator.TranslatorContext)
   */
  @Override
  public String performTranslation(final QueryFragment queryFragment,
      final TranslatorContext translatorContext) throws TranslationException {

    // The cast relies on canTranslate having accepted the fragment; any other type fails with
    // ClassCastException.
    AbstractBaseQuery query = (AbstractBaseQuery) queryFragment;

    // create sub translator context
    final TranslatorContext subTranslatorContext = new SubTranslatorContext(translatorContext);
    // Every clause translator below receives this sub context rather than the caller's, so values
    // set during this translation, such as the default alias, are written to the sub context.
    subTranslatorContext.setQuery(query);

    // prepare translation
    this.prepareTranslation(queryFragment, subTranslatorContext);

    // create hql query
    StringBuilder hqlBuilder = new StringBuilder("(");

    // select clause
    hqlBuilder.append(translateSelectClause(query, subTranslatorContext));

    // from clause
    hqlBuilder.append(translateFromClause(subTranslatorContext));

    // joins
    hqlBuilder.append(translateJoinClauses(query, subTranslatorContext));

    // where clause
    hqlBuilder.append(translateWhereClause(query, subTranslatorContext));

    // group by clause
    hqlBuilder.append(translateGroupByClause(query, subTranslatorContext));

    // order by clause
    hqlBuilder.append(translateOrderByClause(query, subTranslatorContext));

    // Select is translated first, and that is where a missing alias becomes "b", so the from, join
    // and later clauses read the same alias from the shared context.
    hqlBuilder.append(")");

    // No separators are inserted between clauses here, so spacing comes only from the strings each
    // clause translator returns.
    return hqlBuilder.toString();
  }

  /**
   * {@inheritDoc}
   * 
   * @see fr.quanenix.agriculture.orion.persistence.hibernate.query.translator.hql.AbstractBaseQueryHQLTranslatorStrategy#translateSelectClause(fr.quanenix.agriculture.orion.query.AbstractBaseQuery,
   * fr.quanenix.agriculture.orion.persistence.hibernate.query.translator.TranslatorContext)
   */
  @Override
  protected String translateSelectClause(final AbstractBaseQuery abstractBaseQuery,
      final TranslatorContext translatorContext) throws TranslationException {

    // Cast to SubQuery to reach isDistinct, getJoins and isUseIdentifierInSelectClause; the object
    // is the one performTranslation already received.
    SubQuery query = (SubQuery) abstractBaseQuery;
    
    // set default alias
    if (translatorContext.getTargetAlias() == null) {
      // Written into the context, not just used locally, so later clauses sharing this context see
      // the same alias.
      translatorContext.setTargetAlias(getDefaultTargetAlias());
    }

    // A join can repeat the root row once per joined row, so distinct is forced as soon as one
    // join exists; a null join list counts as no joins.
    boolean forceDistinct = query.getJoins() != null && query.getJoins().size() > 0;

    LOGGER.debug("Force distinct is {}", forceDistinct);

    StringBuilder hqlBuilder = new StringBuilder();

    // distinct management
    if (query.isDistinct() || forceDistinct) {
      // Example: isDistinct false but one join present gives "select distinct ".
      hqlBuilder.append("select distinct ");
    } else {
      // Reached only with no joins and isDistinct false.
      hqlBuilder.append("select ");
    }

    // The bare alias selects the whole entity.
    hqlBuilder.append(translatorContext.getTargetAlias());

    // With the flag set, alias "b" and a key attribute named "id" give "select b.id".
    if (query.isUseIdentifierInSelectClause()) {
      hqlBuilder.append(".");
      hqlBuilder.append(translatorContext.getPrimaryKeyAttributeName());
      hqlBuilder.append("");
    }

    return hqlBuilder.toString();
  }
}
