/*
 * Wraps Hibernate's default save-or-update handling with calls to the application's SaveListeners.
 * onSaveOrUpdate runs preSave on each listener, then the inherited Hibernate logic, then postSave
 * on each. Both passes look up the entity's listeners in the injected factory and give each
 * listener a new PersistenceEvent over a fresh HibernatePersistenceService on the event's session.
 * The class also replaces how transience is judged, basing it solely on the entity's identifier.
 */
package fr.quanenix.agriculture.orion.persistence.hibernate.event;

import fr.quanenix.agriculture.orion.OrionRuntimeException;
import fr.quanenix.agriculture.orion.business.PersistentEntity;
import fr.quanenix.agriculture.orion.factory.hibernate.BaseHibernatePersistenceServiceFactory;
import fr.quanenix.agriculture.orion.persistence.event.PersistenceEvent;
import fr.quanenix.agriculture.orion.persistence.event.PersistenceListener;
import fr.quanenix.agriculture.orion.persistence.event.SaveListener;
import fr.quanenix.agriculture.orion.persistence.hibernate.HibernatePersistenceService;
import fr.quanenix.agriculture.orion.rule.RuleException;

import java.util.List;

import org.hibernate.Session;
import org.hibernate.event.EventSource;
import org.hibernate.event.SaveOrUpdateEvent;
import org.hibernate.event.def.DefaultSaveOrUpdateEventListener;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SaveOrUpdateListener extends DefaultSaveOrUpdateEventListener {

	private static final Logger LOGGER = LoggerFactory.getLogger(SaveOrUpdateListener.class);
    
	private static final long serialVersionUID = 1L;
      
    private BaseHibernatePersistenceServiceFactory persistenceServiceFactory;  

    /**
	 * @return the persistenceServiceFactory
	 */
	public BaseHibernatePersistenceServiceFactory getPersistenceServiceFactory() {
		return persistenceServiceFactory;
	}

	/**
	 * @param persistenceServiceFactory the persistenceServiceFactory to set
	 */
	public void setPersistenceServiceFactory(BaseHibernatePersistenceServiceFactory persistenceServiceFactory) {
		this.persistenceServiceFactory = persistenceServiceFactory;
	}





    public void onSaveOrUpdate(SaveOrUpdateEvent event) {
        try {
            firePreSaveEvent(event);
			// postSave runs only after the inherited processing returns normally, and a throw at
			// any of the three steps skips the ones after it, so a failing preSave stops the save
			// before Hibernate handles the entity.
			super.onSaveOrUpdate(event);
 			firePostSaveEvent(event);            
		}catch(RuleException re) {
			throw re;
		} catch (Exception e) {			
			LOGGER.debug(e.getMessage(),e);
			throw new OrionRuntimeException(e.getMessage(),e);
		}
		

    }


    private void firePreSaveEvent(SaveOrUpdateEvent event) throws Exception {
		EventSource session = event.getSession();
		// The object being saved is cast to PersistentEntity, so saving any other type fails here,
		// before the default logic runs.
		PersistentEntity entity = (PersistentEntity)event.getObject();

		List<PersistenceListener> persistenceListeners = this.getPersistenceServiceFactory().findAllListenersForEntity(entity);
		for (PersistenceListener persistenceListener:persistenceListeners) {
			if (persistenceListener instanceof SaveListener) {
				SaveListener saveListener = (SaveListener)persistenceListener;
				// The EventSource is cast to Session because the service constructor takes a
				// Session.
				HibernatePersistenceService persistenceService = new HibernatePersistenceService(persistenceServiceFactory,(Session)session);
				PersistenceEvent persistenceEvent = createEvent(entity, persistenceService);
				saveListener.preSave(persistenceEvent);
			}
		}
        
    }

	/**
	 * Unlike the load and update listeners, the event here carries only the service and the
	 * entity: no id, state or dirty fields.
	 */
	private PersistenceEvent createEvent(PersistentEntity entity, HibernatePersistenceService persistenceService) {
		PersistenceEvent persistenceEvent = new PersistenceEvent(persistenceService, entity);
		return persistenceEvent;
	}    
    
 /**
  * Mirrors firePreSaveEvent but calls postSave; the listener list is looked up again instead of
  * reusing the one from the pre pass.
  */
 private void firePostSaveEvent(SaveOrUpdateEvent event) throws Exception {
		EventSource session = event.getSession();
		PersistentEntity entity = (PersistentEntity)event.getObject();
		
		List<PersistenceListener> persistenceListeners = this.getPersistenceServiceFactory().findAllListenersForEntity(entity);
		for (PersistenceListener persistenceListener:persistenceListeners) {
			if (persistenceListener instanceof SaveListener) {
				SaveListener saveListener = (SaveListener)persistenceListener;
				HibernatePersistenceService persistenceService = new HibernatePersistenceService(persistenceServiceFactory,(Session)session);
				PersistenceEvent persistenceEvent = createEvent(entity, persistenceService);
				saveListener.postSave(persistenceEvent);
			}
		}
        
    }	

	/**
	 * An entity with a non-null identifier counts as already persistent. An entity with a null
	 * identifier, or any object that is not a PersistentEntity, counts as transient. No database
	 * lookup is made, so any non-null value returned by getIdentifier() yields false.
	 */
	protected boolean isTransient(Object object) {
		if (object instanceof PersistentEntity) {
			PersistentEntity persistentEntity= (PersistentEntity)object;
			if (persistentEntity.getIdentifier()!=null) {
				return false;
            }
		}
		return true;	}

}
