/*
 * Translates a set junction into primary-key membership tests: for each child expression it emits
 * "alias.pk IN (select ...)" and joins these tests with a keyword that subclasses supply. A plain
 * child's translated clause is placed inside a generated "select distinct pk from BusinessClass
 * where ..." query. A SubQuery child is first switched to select identifiers and is then inserted
 * as it is. The context gives the target alias, the primary key name and the business class name.
 * Children that translate to nothing are skipped, and an empty result stays an empty string.
 */
package fr.quanenix.agriculture.orion.persistence.hibernate.query.translator.hql.junction;

import fr.quanenix.agriculture.orion.persistence.hibernate.query.translator.TranslationException;
import fr.quanenix.agriculture.orion.persistence.hibernate.query.translator.TranslatorContext;
import fr.quanenix.agriculture.orion.persistence.hibernate.query.translator.TranslatorStrategy;
import fr.quanenix.agriculture.orion.persistence.hibernate.query.translator.hql.AbstractHQLTranslatorStrategy;
import fr.quanenix.agriculture.orion.query.Expression;
import fr.quanenix.agriculture.orion.query.QueryFragment;
import fr.quanenix.agriculture.orion.query.SubQuery;
import fr.quanenix.agriculture.orion.query.expression.Junction;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Translates a set operation between expressions. Each translated expression becomes
 * a "primary key IN (sub select)" clause, and these clauses are joined with the
 * junction keyword.
 */
public abstract class AbstractEnsemblistHQLTranslatorStrategy extends AbstractHQLTranslatorStrategy {

    private static final Logger LOGGER = LoggerFactory.getLogger(AbstractEnsemblistHQLTranslatorStrategy.class);

    /**
     * Spaces on both sides let this be placed directly between the key path and the sub select.
     */
    private static final String ENDING_KEYWORD = " IN ";
    private static final String DISTINCT = "distinct ";

    @Override
    public String performTranslation(final QueryFragment queryFragment, final TranslatorContext translatorContext) throws TranslationException {
        StringBuilder builder = new StringBuilder();

        // These stay null for an empty junction, and are then never read because the loop does not
        // run.
        String primaryKeyAttributeName = null;
        String businessClassName = null;

        Junction junction = (Junction) queryFragment;
        // Asked for once per translation; the subclasses here return a constant and ignore the
        // context.
        String junctionKeyword = getJunctionKeyWord(translatorContext);

        List<Expression> expressionsList = junction.getExpressions();
        int nbExpressions = expressionsList.size();
        if (nbExpressions > 0) {
            primaryKeyAttributeName = translatorContext.getPrimaryKeyAttributeName();
            businessClassName = getBusinessClassName(translatorContext);
        }
        for (int i=0; i < nbExpressions; i++) {
            Expression expression = expressionsList.get(i);

            // This mutates the SubQuery before it is translated, so its select clause yields
            // identifiers that the IN test can compare against the primary key; it must come
            // before translateExpression.
            if (expression instanceof SubQuery) {
                ((SubQuery) expression).setUseIdentifierInSelectClause(true);
            }
            String whereClause = translateExpression(expression, translatorContext);
            // An empty child is skipped before any keyword is written, so no trailing or doubled
            // keyword can appear.
            if (whereClause == null || "".equals(whereClause)) {
                continue;
            }

            // The keyword is written only before the second and later clauses, so no trimming is
            // needed afterwards.
            if (builder.length() > 0) {
                builder.append(junctionKeyword);
            }
            builder.append(translatorContext.getTargetAlias()).append(DOT).append(translatorContext.getPrimaryKeyAttributeName());
            builder.append(ENDING_KEYWORD);


            // A SubQuery already translates to a complete select, so it is appended directly; any
            // other expression is only a where condition and needs its own select around it.
            if (expression instanceof SubQuery) {
                builder.append(whereClause);
            } else {
                builder.append("(");
                builder.append("select ");
                builder.append(DISTINCT);
                builder.append(primaryKeyAttributeName);
                builder.append("");
                builder.append(" from ");
                builder.append(businessClassName);
                builder.append(" where ");
                // Example: alias "p", key "id", class "Plot", clause "(p.x=1)" gives "p.id IN
                // (select distinct id from Plot where (p.x=1))"; two such tests with " AND " are
                // then wrapped in one more pair of parentheses.
                builder.append(whereClause);
                builder.append(")");
            }
        }

        if (builder.length() > 0) {
            builder.insert(0, "(").append(")");
        }
        LOGGER.debug("Translation {}", builder.toString());
        return builder.toString();
    }

    /**
     * Looks up the child's strategy from the provider and returns its output cast to String. A
     * missing strategy throws IllegalStateException, and a strategy that returns a non-String
     * fails the cast. It is protected, so subclasses can change how children are translated.
     */
    protected String translateExpression(final Expression expression, final TranslatorContext translatorContext)
        throws TranslationException, IllegalStateException {
        TranslatorStrategy strategy = getTranslatorStrategyProvider().getTranslatorStrategyFor(expression);
        if (strategy == null) {
            throw new IllegalStateException("Missing strategy: cannot translate " + expression);
        }
        String clause = (String) strategy.translate(expression, translatorContext);

        return clause;
    }


    /**
     * @param translatorContext The TranslatorContext
     *
     * @return the keyword placed between the translated clauses
     */
    protected abstract String getJunctionKeyWord(TranslatorContext translatorContext);
}
