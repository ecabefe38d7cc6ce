/*
 * Builds a boolean HQL clause from a Junction by translating each child expression through the
 * strategy provider and joining the results with a keyword that subclasses supply. Each child
 * picks its own strategy, so nested junctions recurse through this same method. Children that
 * translate to null or an empty string are dropped without leaving a dangling keyword. If nothing
 * is left, the result is an empty string rather than empty parentheses.
 */
package fr.quanenix.agriculture.orion.persistence.hibernate.query.translator.hql.junction;

import fr.quanenix.agriculture.orion.persistence.hibernate.query.translator.TranslationException;
import fr.quanenix.agriculture.orion.persistence.hibernate.query.translator.TranslatorContext;
import fr.quanenix.agriculture.orion.persistence.hibernate.query.translator.TranslatorStrategy;
import fr.quanenix.agriculture.orion.persistence.hibernate.query.translator.hql.AbstractHQLTranslatorStrategy;
import fr.quanenix.agriculture.orion.query.Expression;
import fr.quanenix.agriculture.orion.query.QueryFragment;
import fr.quanenix.agriculture.orion.query.expression.Junction;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Joins the translated expressions of a {@code Junction} with a boolean keyword
 * and wraps the result in parentheses.
 */
public abstract class AbstractBooleanHQLTranslatorStrategy extends AbstractHQLTranslatorStrategy {

    private static final Logger LOGGER = LoggerFactory.getLogger(AbstractBooleanHQLTranslatorStrategy.class);

    @Override
    public String performTranslation(QueryFragment queryFragment, TranslatorContext context) throws TranslationException {
        StringBuilder builder = new StringBuilder();

        // Precondition: canTranslate in the subclass must only accept Junction instances, or this
        // cast throws ClassCastException.
        Junction junction = (Junction) queryFragment;
        for (Expression expression : junction.getExpressions()) {
            TranslatorStrategy strategy = getTranslatorStrategyProvider().getTranslatorStrategyFor(expression);
            // A child with no registered strategy stops the whole translation with an unchecked
            // exception rather than a TranslationException.
            if (strategy == null) {
                throw new IllegalStateException("Missing strategy: cannot translate " + expression);
            }
            String clause = (String) strategy.translate(expression, context);
            // Skipping empty clauses lets a junction hold children that contribute nothing without
            // producing output such as "and and".
            if (clause == null || "".equals(clause)) {
                continue;
            }
            builder.append(clause);
            // The keyword is appended after every kept clause, so the loop always leaves one extra
            // keyword at the end, which is trimmed below.
            builder.append(getJunctionKeyWord());
        }

        // Removal of trailing AND or OR
        if (builder.toString().endsWith(getJunctionKeyWord())) {
            // Example with " and ": clauses "(a=1)" and "(b=2)" give "(a=1) and (b=2) and ", which
            // is cut to "(a=1) and (b=2)" and then wrapped as "((a=1) and (b=2))".
            int end = builder.lastIndexOf(getJunctionKeyWord());
            builder = new StringBuilder(builder.substring(0, end));
        }
        // With no children, or only empty ones, the builder is empty and stays unwrapped, so the
        // caller gets "" and can skip this junction in turn.
        if (builder.toString().length() > 0) {
            builder.insert(0, "(");
            builder.append(")");
        }

        LOGGER.debug("Translation {}", builder.toString());
        return builder.toString();
    }

    /**
     * @return the keyword placed between the translated expressions (like <code>and</code>, <code>or</code>)
     */
    protected abstract String getJunctionKeyWord();
}
