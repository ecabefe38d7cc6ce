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
import org.hibernate.event.PostInsertEvent;
import org.hibernate.event.PostInsertEventListener;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Cette classe correspond au point d'entrée des evenements lies a la base de donnees. Ainsi, lors de l'insertion d'un
 * {@link PersistentEntity}, la methode onPostInsert est invoquee. La methode {@link #firePostInsertEvent} permet de recuperer
 * les listeners de l'entite qui ont un callback et de les notifier.
 */
public class PostInsertListener implements PostInsertEventListener {

	/**
	 * Logger.
	 */
	private static final Logger LOGGER = LoggerFactory.getLogger(PostInsertListener.class);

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
	public void onPostInsert(PostInsertEvent event) {
		// RuleException passes through unchanged. Any other exception, including a failed cast to
		// PersistentEntity, is logged at debug level and wrapped in OrionRuntimeException.
		try {
			firePostInsertEvent(event);
		} catch (RuleException re) {
			throw re;
		} catch (Exception e) {
			LOGGER.debug(e.getMessage(), e);
			throw new OrionRuntimeException(e.getMessage(), e);
		}
	}

	/**
	 * Cette méthode permet de récupérer les listeners qui ont une méthode qui doit être invoquée sur l'evenement
	 * correspondant. Un objet evenement est créé et passé à la méthode à invoquer.
	 * 
	 * @param event
	 *            Permet de récuperer la session et l'entite active
	 * @throws Exception
	 *             permet de lever une erreur qui sera catchée
	 */
	private void firePostInsertEvent(PostInsertEvent event) throws Exception {
		EventSource session = event.getSession();
		PersistentEntity entity = (PersistentEntity) event.getEntity();
		// The factory must be set before the first insert; an empty listener list makes this a
		// no-op.
		List<PersistenceListener> persistenceListeners = getPersistenceServiceFactory().findAllListenersForEntity(entity);
		for (PersistenceListener persistenceListener : persistenceListeners) {
			if (persistenceListener instanceof InsertListener) {
				InsertListener insertListener = (InsertListener) persistenceListener;
				// Each InsertListener gets its own service bound to the session that performed the
				// insert, and its own event.
				HibernatePersistenceService persistenceService = createPersistenceService((Session) session);
				PersistenceEvent persistenceEvent = createEvent(entity, persistenceService, event);
				insertListener.postInsert(persistenceEvent);
			}
		}
	}

	/**
	 * La création d'un nouvel objet evenement.
	 * 
	 * @param entity
	 *            L'entite à laquelle l'evenement se rapporte.
	 * @param persistenceService
	 *            Le service qui sera fourni au listener.
	 * @return un evenement cartouche.
	 */
	private PersistenceEvent createEvent(PersistentEntity entity, HibernatePersistenceService persistenceService,
			PostInsertEvent event) {
		PersistenceEvent persistenceEvent = new PersistenceEvent(persistenceService, entity);
		// The id is copied from the event here because the insert has run. PreInsertListener sets
		// no id on its event.
		persistenceEvent.setId(event.getId());
		persistenceEvent.setOldState(getOldState(event));
		persistenceEvent.setState(getState(event));
		return persistenceEvent;
	}

	/**
	 * Permet de créer un persistence service spécifique à partir de la session et de la factory existantes.
	 * 
	 * @param session
	 *            La session pour laquelle l'evenement s'est produit.
	 * @return un service de persistence.
	 */
	private HibernatePersistenceService createPersistenceService(Session session) {
		HibernatePersistenceService persistenceService = new HibernatePersistenceService(getPersistenceServiceFactory(), session);
		return persistenceService;
	}

	/**
	 * Pour une entite nouvellement inseree, l'etat precedent a toutes ses valeurs vides.
	 * 
	 * @param event
	 *            L'evenement d'insertion en cours.
	 * @return L'état précedent de l'entite.
	 */
	private EntityState getOldState(PostInsertEvent event) {
		// The old state reuses the property names of the new state, with an array of nulls of the
		// same length, so listeners can compare both states name by name. For an entity with three
		// properties the old values are [null, null, null].
		String[] names = event.getPersister().getClassMetadata().getPropertyNames();
		EntityState oldState = new EntityState(names, new Object[names.length]);
		return oldState;
	}

	/**
	 * Permet de récupérer l'état de l'entité après l'insert.
	 * 
	 * @param event
	 *            L'evenement de l'insert.
	 * @return L'état de l'entité après l'insert.
	 */
	private EntityState getState(PostInsertEvent event) {
		// Values from event.getState() follow the persister's property order, which matches the
		// names array.
		EntityState currentState = new EntityState(event.getPersister().getClassMetadata().getPropertyNames(), event.getState());
		return currentState;
	}

}
