/*
 * Supplies " OR " to the set-junction base class, so a row needs a primary key in at least one
 * child's sub select, which expresses a union as membership tests.
 */
package fr.quanenix.agriculture.orion.persistence.hibernate.query.translator.hql.junction;

import fr.quanenix.agriculture.orion.persistence.hibernate.query.translator.TranslatorContext;
import fr.quanenix.agriculture.orion.query.expression.Union;

public class UnionHQLTranslatorStrategy extends AbstractEnsemblistHQLTranslatorStrategy {

    /**
     * Placed only between membership tests, so it needs spaces on both sides; the context passed
     * in is not used.
     */
    private static final String STARTING_KEYWORD = " OR ";

    @Override
    public boolean canTranslate(Object objectToTranslate) {
        // instanceof also accepts subclasses of Union.
        return objectToTranslate instanceof Union;
    }

    @Override
    protected String getJunctionKeyWord(final TranslatorContext translatorContext) {
        return STARTING_KEYWORD;
    }
}
