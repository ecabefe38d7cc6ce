/*
 * Relays Hibernate's pre-load callback to the application's own listeners. onPreLoad hands the
 * event to firePreLoadEvent. That method asks the injected factory for the listeners registered
 * for the entity and calls preLoad on each LoadListener. Each LoadListener gets a PersistenceEvent
 * that wraps a fresh HibernatePersistenceService on the current session and carries the row's id.
 * The factory must be set through the setter before Hibernate fires any event.
 */
package fr.quanenix.agriculture.orion.persistence.hibernate.event;

import fr.quanenix.agriculture.orion.OrionRuntimeException;
import fr.quanenix.agriculture.orion.business.PersistentEntity;
import fr.quanenix.agriculture.orion.factory.hibernate.BaseHibernatePersistenceServiceFactory;
import fr.quanenix.agriculture.orion.persistence.event.LoadListener;
import fr.quanenix.agriculture.orion.persistence.event.PersistenceEvent;
import fr.quanenix.agriculture.orion.persistence.event.PersistenceListener;
import fr.quanenix.agriculture.orion.persistence.hibernate.HibernatePersistenceService;
import fr.quanenix.agriculture.orion.rule.RuleException;

import java.util.List;

import org.hibernate.Session;
import org.hibernate.event.EventSource;
import org.hibernate.event.PreLoadEvent;
import org.hibernate.event.PreLoadEventListener;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PreLoadListener implements PreLoadEventListener {

	private static final Logger LOGGER = LoggerFactory.getLogger(PreLoadListener.class);
    
	private static final long serialVersionUID = 1L;
    
    /**
     * Supplies both the per-entity listener list and the factory handed to each new service; it
     * stays null until the setter runs.
     */
    private BaseHibernatePersistenceServiceFactory persistenceServiceFactory;  
    
    
    public BaseHibernatePersistenceServiceFactory getPersistenceServiceFactory() {
		return persistenceServiceFactory;
	}


	public void setPersistenceServiceFactory(BaseHibernatePersistenceServiceFactory persistenceServiceFactory) {
		this.persistenceServiceFactory = persistenceServiceFactory;
	}


    public void onPreLoad(PreLoadEvent event) {
        try {
			firePreLoadEvent(event);
		}catch(RuleException re) {
			throw re;
		} catch (Exception e) {			
			LOGGER.debug(e.getMessage(),e);
			throw new OrionRuntimeException(e.getMessage(),e);
		}

    }

    
    private void firePreLoadEvent(PreLoadEvent event) throws Exception {
		// The cast assumes every loaded entity implements PersistentEntity; anything else fails
		// here with ClassCastException, which onPreLoad wraps.
		PersistentEntity entity = (PersistentEntity)event.getEntity();
		EventSource session = event.getSession();
				
		List<PersistenceListener> persistenceListeners = this.getPersistenceServiceFactory().findAllListenersForEntity(entity);
		// Listeners of other kinds are skipped. Each matching one gets its own service and event,
		// so a listener never receives an event object built for another.
		for (PersistenceListener persistenceListener:persistenceListeners) {
			if (persistenceListener instanceof LoadListener) {
				LoadListener loadListener = (LoadListener)persistenceListener;
				HibernatePersistenceService persistenceService = createPersistenceService(session);
				PersistenceEvent persistenceEvent = createEvent(entity, persistenceService, event);
				loadListener.preLoad(persistenceEvent);
			}
		}
		
    }

	private HibernatePersistenceService createPersistenceService(Session session) {
		HibernatePersistenceService persistenceService = new HibernatePersistenceService(persistenceServiceFactory,session);
		return persistenceService;
	}


	private PersistenceEvent createEvent(PersistentEntity entity, HibernatePersistenceService persistenceService, PreLoadEvent event) {
		PersistenceEvent persistenceEvent = new PersistenceEvent( persistenceService, entity);
		
		// Only the identifier is copied from Hibernate's event; the loaded property values are not
		// passed to listeners.
		persistenceEvent.setId(event.getId());
		
		return persistenceEvent;
	}    
    
 

}
