/*
 * Supplies " and " as the keyword for the boolean junction base class, so children of a
 * Conjunction are joined and parenthesised there.
 */
package fr.quanenix.agriculture.orion.persistence.hibernate.query.translator.hql.junction;

import fr.quanenix.agriculture.orion.query.expression.Conjunction;

public class ConjunctionHQLTranslatorStrategy extends AbstractBooleanHQLTranslatorStrategy {

    private static final String AND = " and ";

    @Override
    public boolean canTranslate(Object object) {
        // instanceof also accepts subclasses of Conjunction, unlike the exact-class checks in the
        // join strategies.
        return object instanceof Conjunction;
    }

    @Override
    protected String getJunctionKeyWord() {
        return AND;
    }

}
