/*
 * Relays Hibernate's pre-update callback to the application's UpdateListeners, with before and
 * after snapshots of the entity. onPreUpdate delegates to firePreUpdateEvent, which looks up the
 * entity's listeners in the injected factory. For each UpdateListener it builds a PersistenceEvent
 * through createEvent. createEvent fills in old and new EntityState objects and the names of
 * changed properties, all read from the event's persister. The factory must be injected before
 * Hibernate fires an event.
 */
package fr.quanenix.agriculture.orion.persistence.hibernate.event;

import fr.quanenix.agriculture.orion.OrionRuntimeException;
import fr.quanenix.agriculture.orion.business.PersistentEntity;
import fr.quanenix.agriculture.orion.factory.hibernate.BaseHibernatePersistenceServiceFactory;
import fr.quanenix.agriculture.orion.persistence.EntityState;
import fr.quanenix.agriculture.orion.persistence.event.PersistenceEvent;
import fr.quanenix.agriculture.orion.persistence.event.PersistenceListener;
import fr.quanenix.agriculture.orion.persistence.event.UpdateListener;
import fr.quanenix.agriculture.orion.persistence.hibernate.HibernatePersistenceService;
import fr.quanenix.agriculture.orion.rule.RuleException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.Session;
import org.hibernate.event.EventSource;
import org.hibernate.event.PreUpdateEvent;
import org.hibernate.event.PreUpdateEventListener;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PreUpdateListener implements PreUpdateEventListener {

	private static final Logger LOGGER = LoggerFactory.getLogger(PreUpdateListener.class);
    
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





	/*
     * Return true to veto operation
     * @see org.hibernate.event.PreUpdateEventListener#onPreUpdate(org.hibernate.event.PreUpdateEvent)
     */
    public boolean onPreUpdate(PreUpdateEvent event) {
        try {
			firePreUpdateEvent(event);
		}catch(RuleException re) {
			throw re;
		} catch (Exception e) {			
			LOGGER.debug(e.getMessage(),e);
			throw new OrionRuntimeException(e.getMessage(),e);
		}
		
        // Always false, so this listener never vetoes the update itself; a listener can only stop
        // the update by throwing.
        return false;
    }


    private void firePreUpdateEvent(PreUpdateEvent event) throws Exception {
		PersistentEntity entity = (PersistentEntity)event.getEntity();
		EventSource session = event.getSession();


		List<PersistenceListener> persistenceListeners = this.getPersistenceServiceFactory().findAllListenersForEntity(entity);
		for (PersistenceListener persistenceListener:persistenceListeners) {
			// Each UpdateListener gets a new service bound to the event's session and a freshly
			// built event, so the state snapshots and dirty map are recomputed for every listener.
			if (persistenceListener instanceof UpdateListener) {
				UpdateListener updateListener = (UpdateListener)persistenceListener;
				HibernatePersistenceService persistenceService = createPersistenceService(session);
				
				PersistenceEvent persistenceEvent = createEvent(entity, persistenceService, event);

				updateListener.preUpdate(persistenceEvent);
			}
		}
        
    }	

	private PersistenceEvent createEvent(PersistentEntity entity, HibernatePersistenceService persistenceService, PreUpdateEvent event) {
		PersistenceEvent persistenceEvent = new PersistenceEvent(persistenceService, entity);


		
		persistenceEvent.setOldState(getOldState(event));
		persistenceEvent.setState(getState(event));
		
		persistenceEvent.setDirtyFields(getDirtyFields(event));
		
				
		return persistenceEvent;
	}


	private HibernatePersistenceService createPersistenceService(Session session) {
		return new HibernatePersistenceService(getPersistenceServiceFactory(),session);
	}	

	/**
	 * Builds the set of changed property names, stored as a map whose keys equal their values.
	 * When there is no old state to compare against, or findDirty returns null, the map stays
	 * empty. Example: property names [name, area, owner] and findDirty returning [1, 2] give
	 * {area=area, owner=owner}.
	 */
	private Map<String,String> getDirtyFields(PreUpdateEvent event) {
		Map<String,String> dirtyFields = new HashMap<String,String>();		
		if (event.getOldState()!=null) {
			String[] names = event.getPersister().getClassMetadata().getPropertyNames();
			int[] dirties = event.getPersister().findDirty(event.getOldState(), event.getState(), event.getEntity(), event.getSession());
			if (dirties!=null) {
				for (int i=0;i<dirties.length;i++) {
					int index = dirties[i];
					dirtyFields.put(names[index], names[index]);
				}
				return dirtyFields;
			}			
		}
		return dirtyFields;
	}
	
	
	private EntityState getOldState(PreUpdateEvent event) {
		// Pairs the persister's property names with the old values by position, so index i of the
		// names labels index i of the state array.
		EntityState oldState = new EntityState(event.getPersister().getClassMetadata().getPropertyNames(), event.getOldState());
		return oldState;
	}
	
	private EntityState getState(PreUpdateEvent event) {
		EntityState currentState = new EntityState(event.getPersister().getClassMetadata().getPropertyNames(), event.getState());		
		return currentState;
	}


}
