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
import org.hibernate.event.PostLoadEvent;
import org.hibernate.event.PostLoadEventListener;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Cette classe correspond au point d'entree des evenements lies a la base de donnees. Ainsi, lors du chargement d'un
 * {@link PersistentEntity}, la methode onPostLoad est invoquee. La methode {@link #firePostLoadEvent} permet de recuperer les
 * listeners de l'entite qui ont un callback et de les notifier.
 */
public class PostLoadListener implements PostLoadEventListener {

	/**
	 * Logger pour cette classe.
	 */
	private static final Logger LOGGER = LoggerFactory.getLogger(PostLoadListener.class);

	/**
	 * Check SerialVersionUID in subsequent versions.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Factory rattachee a la classe.
	 */
	private BaseHibernatePersistenceServiceFactory persistenceServiceFactory;

	public BaseHibernatePersistenceServiceFactory getPersistenceServiceFactory() {
		return persistenceServiceFactory;
	}

	public void setPersistenceServiceFactory(BaseHibernatePersistenceServiceFactory persistenceServiceFactory) {
		this.persistenceServiceFactory = persistenceServiceFactory;
	}

	/**
	 * Recuperation de l'entite pour laquelle l'evenement a ete charge. La methode firePostLoadEvent est ensuite invoquee pour
	 * traiter l'evenement. {@inheritDoc}
	 * 
	 * @param event
	 *            L'evenement avec les donnees de l'entite.
	 */
	@Override
	public void onPostLoad(PostLoadEvent event) {
		// RuleException is rethrown as is; every other exception is logged at debug level and
		// wrapped in OrionRuntimeException, since the Hibernate callback allows no checked
		// exception.
		try {
			firePostLoadEvent(event);
		} catch (RuleException re) {
			throw re;
		} catch (Exception e) {
			LOGGER.debug(e.getMessage(), e);
			throw new OrionRuntimeException(e.getMessage(), e);
		}
	}

	/**
	 * récupèrer les listeners qui ont une méthode qui doit être invoquée sur l'evenement correspondant. Un objet evenement est
	 * cree aussi.
	 * 
	 * @param event
	 *            L'evenement intervenu.
	 * @throws Exception
	 *             permet de lever une erreur qui sera catchee.
	 */
	private void firePostLoadEvent(PostLoadEvent event) throws Exception {
		EventSource session = event.getSession();
		PersistentEntity entity = (PersistentEntity) event.getEntity();
		// The factory must be set before any entity is loaded, otherwise every load fails with an
		// OrionRuntimeException.
		List<PersistenceListener> persistenceListeners = getPersistenceServiceFactory().findAllListenersForEntity(entity);
		for (PersistenceListener persistenceListener : persistenceListeners) {
			// Only LoadListener instances are notified. Each one receives a fresh service on the
			// loading session and its own event.
			if (persistenceListener instanceof LoadListener) {
				LoadListener loadListener = (LoadListener) persistenceListener;
				HibernatePersistenceService persistenceService = createPersistenceService((Session) session);
				PersistenceEvent persistenceEvent = createEvent(entity, persistenceService, event);
				loadListener.postLoad(persistenceEvent);
			}
		}
	}

	/**
	 * L'objet cartouche est cree et pret a l'emploi.
	 * 
	 * @param entity
	 *            L'entite cible de l'evenement.
	 * @param persistenceService
	 *            Un nouveau service pour le listener.
	 * @return le nouvel evenement.
	 */
	private PersistenceEvent createEvent(PersistentEntity entity, HibernatePersistenceService persistenceService,
			PostLoadEvent event) {
		PersistenceEvent persistenceEvent = new PersistenceEvent(persistenceService, entity);
		// A load event carries only the entity and its id; no old state, new state or dirty fields
		// are set.
		persistenceEvent.setId(event.getId());
		return persistenceEvent;
	}

	/**
	 * Creation d'un nouveau service.
	 * 
	 * @param session
	 *            La session active.
	 * @return le service cree.
	 */
	private HibernatePersistenceService createPersistenceService(Session session) {
		HibernatePersistenceService persistenceService = new HibernatePersistenceService(getPersistenceServiceFactory(), session);
		return persistenceService;
	}

}
