/*
 * Translates a Negation by translating its inner expression through whatever strategy the shared
 * provider returns and wrapping the result as " not (...)". Because the inner lookup goes through
 * the provider, nested negations and conjunctions recurse through the same mechanism. The provider
 * must have been configured first so that getTranslatorStrategyProvider() returns it.
 */
package fr.quanenix.agriculture.orion.persistence.hibernate.query.translator.hql;

import fr.quanenix.agriculture.orion.persistence.hibernate.query.translator.TranslationException;
import fr.quanenix.agriculture.orion.persistence.hibernate.query.translator.TranslatorContext;
import fr.quanenix.agriculture.orion.persistence.hibernate.query.translator.TranslatorStrategy;
import fr.quanenix.agriculture.orion.query.Expression;
import fr.quanenix.agriculture.orion.query.QueryFragment;
import fr.quanenix.agriculture.orion.query.expression.Negation;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * {@link TranslatorStrategy} for {@link Negation}.
 *
 */
public class NegationHQLTranslatorStrategy
    extends AbstractHQLTranslatorStrategy {

    private static final Logger LOGGER = LoggerFactory.getLogger(NegationHQLTranslatorStrategy.class);

    /**
     * HQL negation keyword
     */
    private static final String NOT = " not ";

    @Override
    public boolean canTranslate( final Object object ) {
        if ( object == null ) {
            return false;
        }
        // Exact class match; subclasses of Negation are not accepted here.
        return Negation.class.equals(object.getClass());
    }

    @Override
    public String performTranslation( final QueryFragment queryFragment, final TranslatorContext translatorContext )
        throws TranslationException {
        final Negation negation = (Negation) queryFragment;

        // Check parameters
        if (negation.getExpression() == null || "".equals(negation.getExpression().toString().trim())) {
            // Rejects a null expression or one whose toString() is blank, before any inner
            // translation runs, so nothing is added to the context for it.
            throw new IllegalArgumentException("Could not negate an empty or null expression");
        }

        // Inner translation runs first and may register named parameters in the shared context
        // before the wrapper text is built.
        final Object expressionHQL = this.translateExpression(negation.getExpression(), translatorContext);

        // return " not (hql)"
        final StringBuilder translatedObject = new StringBuilder(NOT);
        // Parentheses make the not apply to the whole inner text: an inner "A and B" becomes " not
        // (A and B)" rather than negating only A.
        translatedObject.append("(");
        translatedObject.append(expressionHQL);
        translatedObject.append(")");

        LOGGER.debug("Translation {}", translatedObject.toString());

        return translatedObject.toString();
    }

    /*
     * translate given expression using the right translator strategy
     */
    private Object translateExpression( final Expression expression, final TranslatorContext translatorContext )
        throws TranslationException {

        // Retrieve the strategy for this object
        TranslatorStrategy translatorStrategy = this.getTranslatorStrategyProvider().getTranslatorStrategyFor(expression);
        if ( translatorStrategy == null ) {
            // Reached when no listed strategy's canTranslate accepts the inner expression.
            throw new IllegalStateException("Translator strategy not found for " + expression);
        }

        // The same context is passed down, so parameters added by the inner expression stay with
        // this translation.
        return translatorStrategy.translate(expression, translatorContext);

    }

}
