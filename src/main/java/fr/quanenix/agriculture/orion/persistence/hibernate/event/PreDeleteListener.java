package fr.quanenix.agriculture.orion.persistence.hibernate.event;

import fr.quanenix.agriculture.orion.OrionRuntimeException;
import fr.quanenix.agriculture.orion.business.PersistentEntity;
import fr.quanenix.agriculture.orion.factory.hibernate.BaseHibernatePersistenceServiceFactory;
import fr.quanenix.agriculture.orion.persistence.event.DeleteListener;
import fr.quanenix.agriculture.orion.persistence.event.PersistenceEvent;
import fr.quanenix.agriculture.orion.persistence.event.PersistenceListener;
import fr.quanenix.agriculture.orion.persistence.hibernate.HibernatePersistenceService;
import fr.quanenix.agriculture.orion.rule.RuleException;

import java.util.List;

import org.hibernate.event.PreDeleteEvent;
import org.hibernate.event.PreDeleteEventListener;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Cette classe correspond au point d'entree des evenements lies a la base de donnees. Ainsi, lors de la suppression d'un
 * {@link PersistentEntity}, la methode onPreDelete est invoquee. La methode {@link #firePreDeleteEvent} permet de recuperer les
 * listeners de l'entite qui ont un callback et de les notifier.
 */
public class PreDeleteListener implements PreDeleteEventListener {

	/**
	 * Logger.
	 */
	private static final Logger LOGGER = LoggerFactory.getLogger(PreDeleteListener.class);

	/**
	 * Check SerialVersionUID in subsequent versions.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Factory rattachee a cette classe.
	 */
	private BaseHibernatePersistenceServiceFactory persistenceServiceFactory;

	public BaseHibernatePersistenceServiceFactory getPersistenceServiceFactory() {
		return persistenceServiceFactory;
	}

	public void setPersistenceServiceFactory(BaseHibernatePersistenceServiceFactory persistenceServiceFactory) {
		this.persistenceServiceFactory = persistenceServiceFactory;
	}

	/**
	 * Recuperer l'entite pour laquelle l'evenement a ete produit. La methode firePreDeleteEvent est ensuite invoquee pour
	 * traiter l'evenement.
	 * 
	 * @param event
	 *            Les informations sur l'evenement.
	 */
	@Override
	public boolean onPreDelete(PreDeleteEvent event) {
		// RuleException is rethrown unchanged; any other exception is logged at debug level and
		// wrapped in OrionRuntimeException.
		try {
			firePreDeleteEvent(event);
			// Returning false lets Hibernate go on with the delete, while true would veto it. A
			// listener can stop the delete only by throwing.
			return false;
		} catch (RuleException re) {
			throw re;
		} catch (Exception e) {
			LOGGER.debug(e.getMessage(), e);
			throw new OrionRuntimeException(e.getMessage(), e);
		}
	}

	/**
	 * Recuperer les listeners qui ont une méthode qui doit être invoquée sur l'evenement correspondant. Un objet evenement est
	 * créé et passé au callback qui va l'invoquer.
	 * 
	 * @param event
	 *            L'evenement, dont les donnees sont utilisees a l'execution.
	 * @throws Exception
	 *             permet de lever une erreur qui sera catchee.
	 */
	private void firePreDeleteEvent(PreDeleteEvent event) throws Exception {
		PersistentEntity entity = (PersistentEntity) event.getEntity();
		// The factory must be set before the first delete; an empty listener list makes this a
		// no-op.
		List<PersistenceListener> persistenceListeners = getPersistenceServiceFactory().findAllListenersForEntity(entity);
		for (PersistenceListener persistenceListener : persistenceListeners) {
			if (persistenceListener instanceof DeleteListener) {
				DeleteListener deleteListener = (DeleteListener) persistenceListener;
				// Unlike the other listeners, this service is built with a null session, so
				// preDelete callbacks receive no session through it.
				HibernatePersistenceService persistenceService = createPersistenceService();
				// The event carries only the entity and the service: no id and no state.
				PersistenceEvent persistenceEvent = createEvent(entity, persistenceService);
				deleteListener.preDelete(persistenceEvent);
			}
		}
	}

	/**
	 * Creation d'un nouvel objet evenement.
	 * 
	 * @param entity
	 *            L'entite à laquelle l'evenement se rapporte.
	 * @param persistenceService
	 *            Le service qui sera fourni au listener.
	 * @return un evenement cartouche.
	 */
	private PersistenceEvent createEvent(PersistentEntity entity, HibernatePersistenceService persistenceService) {
		PersistenceEvent persistenceEvent = new PersistenceEvent(persistenceService, entity);
		return persistenceEvent;
	}

	/**
	 * Creation d'un nouveau persistenceService, sans session.
	 * 
	 * @return le persistence service construit.
	 */
	private HibernatePersistenceService createPersistenceService() {
		HibernatePersistenceService persistenceService = new HibernatePersistenceService(persistenceServiceFactory, null);
		return persistenceService;
	}

}
