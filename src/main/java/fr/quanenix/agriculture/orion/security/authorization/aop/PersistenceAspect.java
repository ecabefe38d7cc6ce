/*
 * Checks authorization before persistence listeners run their preDelete, preInsert and preUpdate
 * hooks. Each hook has its own pointcut and @Before advice. The advice fetches the current policy
 * through the inherited lookup and asks it to authorize the event's persistent entity for the
 * "delete", "create" or "update" permission. The listener is bound but only the event is used. Any
 * exception from the policy lookup or from authorizeResource leaves the advice before the hook's
 * body runs.
 */
package fr.quanenix.agriculture.orion.security.authorization.aop;

import fr.quanenix.agriculture.orion.persistence.event.DeleteListener;
import fr.quanenix.agriculture.orion.persistence.event.InsertListener;
import fr.quanenix.agriculture.orion.persistence.event.PersistenceEvent;
import fr.quanenix.agriculture.orion.persistence.event.PersistenceListener;
import fr.quanenix.agriculture.orion.persistence.event.UpdateListener;
import fr.quanenix.agriculture.orion.security.authorization.AbstractAuthorizationAspect;
import fr.quanenix.agriculture.orion.security.authorization.AuthorizationPolicy;
import fr.quanenix.agriculture.orion.security.authorization.Permission;

import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Before;
import org.aspectj.lang.annotation.Pointcut;

@Aspect
public class PersistenceAspect extends AbstractAuthorizationAspect {
    
    /**
     * Selects only executions whose target is a DeleteListener with one PersistenceEvent argument;
     * preDelete on any other type is not matched.
     */
    @Pointcut("execution(void preDelete(fr.quanenix.agriculture.orion.persistence.event.PersistenceEvent)) && target(persistenceListener) && args(persistenceEvent)")
    void authorizePersistenceDelete(DeleteListener persistenceListener, PersistenceEvent persistenceEvent) {
    }
    
    @Pointcut("execution(void preInsert(fr.quanenix.agriculture.orion.persistence.event.PersistenceEvent)) && target(persistenceListener) && args(persistenceEvent)")
    void authorizePersistenceInsert(InsertListener persistenceListener, PersistenceEvent persistenceEvent) {
    }
    
    @Pointcut("execution(void preUpdate(fr.quanenix.agriculture.orion.persistence.event.PersistenceEvent)) && target(persistenceListener) && args(persistenceEvent)")
    void authorizePersistenceUpdate(UpdateListener persistenceListener, PersistenceEvent persistenceEvent) {
    }
    
    /**
     * The advice declares the wider PersistenceListener type, which accepts the DeleteListener
     * bound by the pointcut.
     */
    @Before("authorizePersistenceDelete(persistenceListener, persistenceEvent)")
    public void beforeAuthorizePersistenceDelete(PersistenceListener persistenceListener, PersistenceEvent persistenceEvent) {
        Permission permission = new Permission("delete");
        AuthorizationPolicy authPolicy = getAuthorizationPolicy();
        authPolicy.authorizeResource(persistenceEvent.getPersistentEntity(), permission);
    }
    
    @Before("authorizePersistenceInsert(persistenceListener, persistenceEvent)")
    public void beforeAuthorizePersistenceInsert(PersistenceListener persistenceListener, PersistenceEvent persistenceEvent) {
        AuthorizationPolicy authPolicy = getAuthorizationPolicy();
        // Inserts are checked under the permission name "create", not "insert".
        Permission permission = new Permission("create");
        authPolicy.authorizeResource(persistenceEvent.getPersistentEntity(), permission);
    }
    
    @Before("authorizePersistenceUpdate(persistenceListener, persistenceEvent)")
    public void beforeAuthorizePersistenceUpdate(PersistenceListener persistenceListener, PersistenceEvent persistenceEvent) {
        AuthorizationPolicy authPolicy = getAuthorizationPolicy();
        // Updates use the permission name "update", matching the hook.
        Permission permission = new Permission("update");
        authPolicy.authorizeResource(persistenceEvent.getPersistentEntity(), permission);
    }
}
