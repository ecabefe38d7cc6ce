/*
 * Declares the data-access contract for business objects: creating, copying, deleting,
 * synchronizing, refreshing, attaching and detaching them, plus searching, loading by class and
 * identifier, rule validation and access to the underlying PersistenceService. Most operations
 * take a BusinessContext first and declare a checked Exception, so callers must handle failures of
 * any kind.
 */
package fr.quanenix.agriculture.orion.dao;

import fr.quanenix.agriculture.orion.business.Business;
import fr.quanenix.agriculture.orion.context.BusinessContext;
import fr.quanenix.agriculture.orion.context.BusinessSearchContext;
import fr.quanenix.agriculture.orion.message.RuleReport;
import fr.quanenix.agriculture.orion.persistence.PersistenceService;
import fr.quanenix.agriculture.orion.rule.Rule;

import java.io.Serializable;
import java.util.Collection;

public interface BusinessDAO {

    /**
     * Returns Object rather than Business, so an implementation may hand back a value that is not
     * a Business; DefaultCriteriaMapDAO returns a CriteriaMap.
     */
    public Object create(BusinessContext businessContext, Class businessClass) throws Exception;

    public Collection copy(BusinessContext businessContext, Collection businessObjects) throws Exception;

    public void delete(BusinessContext businessContext, Business businessObject) throws Exception;

    public void delete(BusinessContext businessContext, Collection businessObjects) throws Exception;

    public void synchronize(BusinessContext businessContext, Collection businessObjects) throws Exception;

    public void synchronize(BusinessContext businessContext, Business businessObject) throws Exception;

    public void synchronizeForm(BusinessContext businessContext, Business businessObject) throws Exception;

    public void refresh(Business businessObject) throws Exception;

    public void attach(Business businessObject) throws Exception;

    public void detach(Business businessObject) throws Exception;

    /**
     * Search criteria arrive only through the BusinessSearchContext, and the result is a raw
     * Collection whose element type the signature leaves open.
     */
    public Collection findBy(BusinessSearchContext businessSearchContext) throws Exception;

    public Business load(Class entityClass, Serializable oid) throws Exception;
    
    public PersistenceService getPersistenceService();

    public void pasteAndSynchronize(BusinessContext businessContext, Collection businessObjects) throws Exception;

    public void pasteAndCreate(BusinessContext businessContext, Collection businessObjects) throws Exception;

    public RuleReport validateRule(Business businessObject, Rule rule) throws Exception;

    public boolean isTransient(Business businessObject);

}
