/*
 * Maps a full join to its HQL keyword for the shared join strategy base class, and accepts only
 * objects whose class is exactly FullJoin.
 */
package fr.quanenix.agriculture.orion.persistence.hibernate.query.translator.hql.join;

import fr.quanenix.agriculture.orion.persistence.hibernate.query.translator.hql.AbstractJoinHQLTranslatorStrategy;
import fr.quanenix.agriculture.orion.query.join.FullJoin;

public class FullJoinHQLTranslatorStrategy extends AbstractJoinHQLTranslatorStrategy {

    @Override
    protected String getJoinKeyWord() {
        return " full join ";
    }
    
    @Override
    public boolean canTranslate(Object objectToTranslate) {
        if (objectToTranslate != null) {
            // Uses exact class equality, so a subclass of FullJoin is not accepted; null returns
            // false.
            return FullJoin.class.equals(objectToTranslate.getClass());
        }

        return false;
    }

}
