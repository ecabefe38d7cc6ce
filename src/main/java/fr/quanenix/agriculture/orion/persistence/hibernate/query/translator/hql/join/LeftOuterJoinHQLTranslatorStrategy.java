/*
 * Maps a left outer join to its HQL keyword for the shared join strategy base class, and accepts
 * only objects whose class is exactly LeftOuterJoin.
 */
package fr.quanenix.agriculture.orion.persistence.hibernate.query.translator.hql.join;

import fr.quanenix.agriculture.orion.persistence.hibernate.query.translator.hql.AbstractJoinHQLTranslatorStrategy;
import fr.quanenix.agriculture.orion.query.join.LeftOuterJoin;

public class LeftOuterJoinHQLTranslatorStrategy extends AbstractJoinHQLTranslatorStrategy {
    
    @Override
    protected String getJoinKeyWord() {
        // The keyword carries spaces on both sides, so it can be placed between two path fragments
        // as it is.
        return " left outer join ";
    }

    @Override
    public boolean canTranslate(Object objectToTranslate) {
        if (objectToTranslate != null) {
            // Uses exact class equality, so a subclass of LeftOuterJoin is not accepted; null
            // returns false.
            return LeftOuterJoin.class.equals(objectToTranslate.getClass());
        }
        
        return false;
    }
}
