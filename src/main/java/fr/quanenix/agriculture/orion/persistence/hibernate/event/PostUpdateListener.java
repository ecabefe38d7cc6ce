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
import org.hibernate.event.PostUpdateEvent;
import org.hibernate.event.PostUpdateEventListener;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Cette classe correspond au point d'entree des evenements lies a la base de donnees. Ainsi, lors de la mise a jour d'un
 * {@link PersistentEntity}, la methode onPostUpdate est invoquee. La methode {@link #firePostUpdateEvent} permet de recuperer
 * les listeners de l'entite qui ont un callback et de les notifier.
 */
public class PostUpdateListener implements PostUpdateEventListener {

	/**
	 * Logger.
	 */
	private static final Logger LOGGER = LoggerFactory.getLogger(PostUpdateListener.class);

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
	 * recuperer l'entite pour laquelle l'evenement a ete produit. La methode firePostUpdateEvent est ensuite invoquee pour
	 * traiter l'evenement.
	 * 
	 * @param event
	 *            Contient des informations sur la mise a jour et l'entite du listener.
	 */
	@Override
	public void onPostUpdate(PostUpdateEvent event) {
		// RuleException is rethrown unchanged; any other exception is logged at debug level and
		// wrapped in OrionRuntimeException. The RuleException clause must come first or it would
		// be wrapped too.
		try {
			firePostUpdateEvent(event);
		} catch (RuleException re) {
			throw re;
		} catch (Exception e) {
			LOGGER.debug(e.getMessage(), e);
			throw new OrionRuntimeException(e.getMessage(), e);
		}
	}

	/**
	 * Permet de recuperer les listeners qui ont une méthode qui doit être invoquée sur l'evenement correspondant. Un objet
	 * evenement est créé et passé au callback qui l'invoque.
	 * 
	 * @param event
	 *            L'evenement de mise a jour en cours.
	 * @throws Exception
	 *             permet de lever une erreur qui sera catchee.
	 */
	private void firePostUpdateEvent(PostUpdateEvent event) throws Exception {
		EventSource session = event.getSession();
		PersistentEntity entity = (PersistentEntity) event.getEntity();
		// The factory must be set before the first update; an empty listener list means nothing is
		// notified.
		List<PersistenceListener> persistenceListeners = getPersistenceServiceFactory().findAllListenersForEntity(entity);
		for (PersistenceListener persistenceListener : persistenceListeners) {
			if (persistenceListener instanceof UpdateListener) {
				UpdateListener updateListener = (UpdateListener) persistenceListener;
				// A fresh service on the updating session and a fresh event are built for every
				// UpdateListener.
				HibernatePersistenceService persistenceService = createPersistenceService((Session) session);
				PersistenceEvent persistenceEvent = createEvent(entity, persistenceService, event);
				updateListener.postUpdate(persistenceEvent);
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
			PostUpdateEvent event) {
		PersistenceEvent persistenceEvent = new PersistenceEvent(persistenceService, entity);
		// Old state, new state and dirty fields all use the persister's property names, so
		// positions line up across them. No id is set on an update event.
		persistenceEvent.setOldState(getOldState(event));
		persistenceEvent.setState(getState(event));
		persistenceEvent.setDirtyFields(getDirtyFields(event));
		return persistenceEvent;
	}

	/**
	 * Creation d'un service de persistence.
	 * 
	 * @param session
	 *            La session dont les donnees sont concernees.
	 * @return Un service.
	 */
	private HibernatePersistenceService createPersistenceService(Session session) {
		HibernatePersistenceService persistenceService = new HibernatePersistenceService(getPersistenceServiceFactory(), session);
		return persistenceService;
	}

	/**
	 * @param event
	 *            L'evenement de mise a jour en cours.
	 * @return Les champs modifies lors de la mise a jour.
	 */
	private Map<String, String> getDirtyFields(PostUpdateEvent event) {
		Map<String, String> dirtyFields = new HashMap<String, String>();
		// The old state can be null when Hibernate updates an entity without a loaded snapshot.
		// Then no comparison is possible and an empty map is returned, which does not mean nothing
		// changed.
		if (event.getOldState() != null) { // UPDATE
			String[] names = event.getPersister().getClassMetadata().getPropertyNames();
			// findDirty returns the indexes of the changed properties, or null when it finds none.
			// A null result falls through to the empty map.
			int[] dirties = event.getPersister().findDirty(event.getOldState(), event.getState(), event.getEntity(),
					event.getSession());
			if (dirties != null) {
				for (int i = 0; i < dirties.length; i++) {
					int index = dirties[i];
					// The map is used as a set, with the property name as both key and value. With
					// names [name, area, owner] and dirty indexes [1], the result is {area=area}.
					dirtyFields.put(names[index], names[index]);
				}
				return dirtyFields;
			}

		}
		return dirtyFields; // No dirty field detected
	}

	/**
	 * Permet de recuperer l'etat de l'entite avant la modification.
	 * 
	 * @param event
	 *            L'evenement de mise a jour.
	 * @return Tous les champs marques comme persistants.
	 */
	private EntityState getOldState(PostUpdateEvent event) {
		// When the event has no old state, this EntityState is built with a null values array
		// rather than an array of nulls.
		EntityState oldState = new EntityState(event.getPersister().getClassMetadata().getPropertyNames(), event.getOldState());
		return oldState;
	}

	/**
	 * @param event
	 *            L'evenement traite.
	 * @return L'etat de l'entite apres la mise a jour.
	 */
	private EntityState getState(PostUpdateEvent event) {
		EntityState currentState = new EntityState(event.getPersister().getClassMetadata().getPropertyNames(), event.getState());
		return currentState;
	}

}
