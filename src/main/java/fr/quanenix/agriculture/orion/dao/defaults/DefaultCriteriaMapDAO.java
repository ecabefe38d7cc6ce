/*
 * Specializes DefaultBusinessDAO so that create yields a CriteriaMap instead of a persisted
 * business object, while every other operation is inherited unchanged.
 */
package fr.quanenix.agriculture.orion.dao.defaults;

import fr.quanenix.agriculture.o2.transaction.Transactional;
import fr.quanenix.agriculture.orion.context.BusinessContext;
import fr.quanenix.agriculture.orion.persistence.PersistenceException;
import fr.quanenix.agriculture.orion.query.CriteriaMap;

public class DefaultCriteriaMapDAO extends DefaultBusinessDAO  {
    
    public DefaultCriteriaMapDAO(){
        
    }
        
    /* (non-Javadoc)
     * @see fr.quanenix.agriculture.orion.dao.BusinessDAO#create(fr.quanenix.agriculture.orion.context.BusinessContext, java.lang.Class)
     */
    @Override
    @Transactional
    public Object create(BusinessContext businessContext, Class businessClass) throws PersistenceException {
        // Neither argument is read, so every call returns a fresh CriteriaMap whatever class is
        // requested.
        return new CriteriaMap();
    }

}
