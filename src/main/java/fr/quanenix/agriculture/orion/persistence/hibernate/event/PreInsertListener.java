package fr.quanenix.agriculture.orion.persistence.hibernate.event;

import fr.quanenix.agriculture.orion.OrionRuntimeException;
import fr.quanenix.agriculture.orion.business.PersistentEntity;
import fr.quanenix.agriculture.orion.factory.hibernate.BaseHibernatePersistenceServiceFactory;
import fr.quanenix.agriculture.orion.persistence.EntityState;
import fr.quanenix.agriculture.orion.persistence.event.InsertListener;
import fr.quanenix.agriculture.orion.persistence.event.PersistenceEvent;
import fr.quanenix.agriculture.orion.persistence.event.PersistenceListener;
import fr.quanenix.agriculture.orion.persistence.hibernate.HibernatePersistenceService;
import fr.quanenix.agriculture.orion.rule.RuleException;

import java.util.List;

import org.hibernate.Session;
import org.hibernate.event.EventSource;
import org.hibernate.event.PreInsertEvent;
import org.hibernate.event.PreInsertEventListener;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Cette classe correspond au point d'entrée des evenements lies à la base de donnees. Ainsi, lors de l'insertion d'un
 * {@link PersistentEntity}, la methode onPreInsert est invoquee. La methode {@link #firePreInsertEvent} permet de récupérer les
 * listeners de l'entité qui ont un callback et de les notifier.
 */
public class PreInsertListener implements PreInsertEventListener {

	/**
	 * Logger.
	 */
	private static final Logger LOGGER = LoggerFactory.getLogger(PreInsertListener.class);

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

	@Override
	public boolean onPreInsert(PreInsertEvent event) {
		// RuleException is rethrown unchanged; any other exception is logged at debug level and
		// wrapped in OrionRuntimeException.
		try {
			firePreInsertEvent(event);
			// Returning false lets Hibernate go on with the insert, while true would veto it. A
			// listener can stop the insert only by throwing.
			return false;
		} catch (RuleException re) {
			throw re;
		} catch (Exception e) {
			LOGGER.debug(e.getMessage(), e);
			throw new OrionRuntimeException(e.getMessage(), e);
		}
	}

	/**
	 * Permet de recuperer la session et l'entite active. Recuperer les listeners qui ont une méthode qui doit être invoquée sur
	 * l'evenement correspondant.
	 * 
	 * @param event
	 *            L'evenement qui s'est produit.
	 * @throws Exception
	 *             permet de lever une erreur qui sera catchée.
	 */
	private void firePreInsertEvent(PreInsertEvent event) throws Exception {
		EventSource session = event.getSession();
		PersistentEntity entity = (PersistentEntity) event.getEntity();
		// The factory must be set before the first insert; an empty listener list means nobody is
		// notified.
		List<PersistenceListener> persistenceListeners = getPersistenceServiceFactory().findAllListenersForEntity(entity);
		for (PersistenceListener persistenceListener : persistenceListeners) {
			if (persistenceListener instanceof InsertListener) {
				InsertListener insertListener = (InsertListener) persistenceListener;
				// Each InsertListener gets its own service on the inserting session and its own
				// event.
				HibernatePersistenceService persistenceService = createPersistenceService((Session) session);
				PersistenceEvent persistenceEvent = createEvent(entity, persistenceService, event);
				insertListener.preInsert(persistenceEvent);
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
	private PersistenceEvent createEvent(PersistentEntity entity, HibernatePersistenceService persistenceService,
			PreInsertEvent event) {
		PersistenceEvent persistenceEvent = new PersistenceEvent(persistenceService, entity);
		// No id is set on this event; only the old and new states are filled.
		persistenceEvent.setOldState(getOldState(event));
		persistenceEvent.setState(getState(event));
		return persistenceEvent;
	}

	/**
	 * Le nouveau persistence service est créé à partir de la session et de la factory qui existent.
	 * 
	 * @param session
	 *            La session proprement dite.
	 * @return un service de persistence.
	 */
	private HibernatePersistenceService createPersistenceService(Session session) {
		return new HibernatePersistenceService(getPersistenceServiceFactory(), session);
	}

	/**
	 * À ce stade de l'execution, l'insert n'a pas encore été exécuté, donc les valeurs sont toutes vides.
	 * 
	 * @param event
	 *            L'evenement qui représente l'insertion.
	 * @return L'état précédent de l'entité.
	 */
	private EntityState getOldState(PreInsertEvent event) {
		// The old state has the same names as the new state and an array of nulls of the same
		// length. For four properties the old values are [null, null, null, null].
		String[] names = event.getPersister().getClassMetadata().getPropertyNames();
		EntityState oldState = new EntityState(names, new Object[names.length]);
		return oldState;
	}

	/**
	 * Permet de récupérer l'état de l'entité à insérer.
	 * 
	 * @param event
	 *            L'insertion à traiter.
	 * @return l'état de l'entité à insérer.
	 */
	private EntityState getState(PreInsertEvent event) {
		// The values come from event.getState(), which follows the same property order as the
		// names array.
		EntityState currentState = new EntityState(event.getPersister().getClassMetadata().getPropertyNames(), event.getState());
		return currentState;
	}

}
