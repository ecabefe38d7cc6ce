/*
 * Maps an inner join to its HQL keyword for the shared join strategy base class, and accepts only
 * objects whose class is exactly InnerJoin.
 */
package fr.quanenix.agriculture.orion.persistence.hibernate.query.translator.hql.join;

import fr.quanenix.agriculture.orion.persistence.hibernate.query.translator.hql.AbstractJoinHQLTranslatorStrategy;
import fr.quanenix.agriculture.orion.query.join.InnerJoin;

public class InnerJoinHQLTranslatorStrategy extends AbstractJoinHQLTranslatorStrategy {
    
    @Override
    protected String getJoinKeyWord() {
        // The keyword carries spaces on both sides, so it can be placed between two path fragments
        // as it is.
        return " inner join ";
    }

    @Override
    public boolean canTranslate(Object objectToTranslate) {
        if (objectToTranslate != null) {
            // Uses exact class equality, so a subclass of InnerJoin is not accepted; null returns
            // false.
            return InnerJoin.class.equals(objectToTranslate.getClass());
        }
        
        return false;        
    }

}
