/*
 * Supplies " or " as the keyword for the boolean junction base class, so children of a Disjunction
 * are joined and parenthesised there.
 */
package fr.quanenix.agriculture.orion.persistence.hibernate.query.translator.hql.junction;

import fr.quanenix.agriculture.orion.query.expression.Disjunction;

public class DisjunctionHQLTranslatorStrategy extends AbstractBooleanHQLTranslatorStrategy {

    private static final String OR = " or ";

    @Override
    public boolean canTranslate(Object object) {
        // instanceof also accepts subclasses of Disjunction, unlike the exact-class checks in the
        // join strategies.
        return (object instanceof Disjunction);
    }

    @Override
    protected String getJunctionKeyWord() {
        return OR;
    }

}
