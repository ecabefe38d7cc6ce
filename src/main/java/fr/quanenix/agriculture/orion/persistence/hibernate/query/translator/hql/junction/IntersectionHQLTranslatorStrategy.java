/*
 * Supplies " AND " to the set-junction base class, so a row must have a primary key in every
 * child's sub select, which expresses an intersection as membership tests.
 */
package fr.quanenix.agriculture.orion.persistence.hibernate.query.translator.hql.junction;

import fr.quanenix.agriculture.orion.persistence.hibernate.query.translator.TranslatorContext;
import fr.quanenix.agriculture.orion.query.expression.Intersection;

public class IntersectionHQLTranslatorStrategy extends AbstractEnsemblistHQLTranslatorStrategy {

    /**
     * Placed only between membership tests, so it needs spaces on both sides; the context passed
     * in is not used.
     */
    private static final String STARTING_KEYWORD = " AND ";

    @Override
    public boolean canTranslate(Object objectToTranslate) {
        // instanceof also accepts subclasses of Intersection.
        return objectToTranslate instanceof Intersection;
    }

    @Override
    protected String getJunctionKeyWord(final TranslatorContext translatorContext) {
        return STARTING_KEYWORD;
    }
}
