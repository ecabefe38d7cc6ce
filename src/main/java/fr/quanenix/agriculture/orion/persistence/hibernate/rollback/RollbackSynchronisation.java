package fr.quanenix.agriculture.orion.persistence.hibernate.rollback;

import fr.quanenix.agriculture.orion.persistence.hibernate.HibernatePersistenceService;

import java.io.Serializable;
import java.util.List;

import javax.transaction.Status;
import javax.transaction.Synchronization;

import org.hibernate.EntityMode;
import org.hibernate.engine.SessionImplementor;
import org.hibernate.event.EventSource;
import org.hibernate.event.PreInsertEventListener;
import org.hibernate.persister.entity.EntityPersister;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Synchronisation de fin de transaction : si la transaction est annulée, les entités insérées pendant celle-ci
 * avec une clé générée (retenues par {@link InsertListenerForGeneratedKey}) sont détachées de la session et
 * retrouvent leur identifiant « non sauvé » (null) : elles redeviennent transientes et pourront être sauvées à nouveau.
 */
public class RollbackSynchronisation implements Synchronization {

    private static final Logger LOGGER = LoggerFactory.getLogger(RollbackSynchronisation.class);

    private final HibernatePersistenceService persistenceService;

    public RollbackSynchronisation(HibernatePersistenceService persistenceService) {
        this.persistenceService = persistenceService;
    }

    /**
     * Nothing to do before completion: identifiers are only reset after the outcome is known.
     */
    @Override
    public void beforeCompletion() {
    }

    @Override
    public void afterCompletion(int status) {
        // This session object must be the one the listener used as its map key, or no entities are
        // found.
        SessionImplementor session = (SessionImplementor) persistenceService.getSession();
        for (PreInsertEventListener listener : session.getListeners().getPreInsertEventListeners()) {
            if (listener instanceof InsertListenerForGeneratedKey) {
                // Entities are removed on every outcome, so that a commit also empties the list;
                // identifiers are reset only on rollback.
                List<Object> entities = ((InsertListenerForGeneratedKey) listener).removeInsertedEntities(session);
                if (status == Status.STATUS_ROLLEDBACK) {
                    resetIdentifiers(session, entities);
                }
            }
        }
        if (status == Status.STATUS_ROLLEDBACK) {
            // un echec au flush laisse en file les operations de la transaction annulee : la suivante les rejouerait
            ((EventSource) session).getActionQueue().clear();
        }
    }

    /**
     * Order matters: the identifier is read before evict and before resetting it to its unsaved
     * value. The entity is evicted first so the session no longer holds it under that identifier.
     */
    private void resetIdentifiers(SessionImplementor session, List<Object> entities) {
        for (Object entity : entities) {
            EntityPersister persister = session.getEntityPersister(null, entity);
            Serializable id = persister.getIdentifier(entity, session);
            persistenceService.getSession().evict(entity);
            // The current version is passed along so the persister can also reset the version to
            // its unsaved value.
            persister.resetIdentifier(entity, id, persister.getVersion(entity, EntityMode.POJO), session);
            LOGGER.debug("Rollback : {} #{} redevient transient.", persister.getEntityName(), id);
        }
    }

}
