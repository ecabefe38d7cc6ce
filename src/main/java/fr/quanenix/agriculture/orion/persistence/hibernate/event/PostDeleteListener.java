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

import org.hibernate.Session;
import org.hibernate.event.EventSource;
import org.hibernate.event.PostDeleteEvent;
import org.hibernate.event.PostDeleteEventListener;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Cette classe correspond au point d'entree des evenements lies a la base de donnees. Ainsi, lors de la suppression d'un
 * {@link PersistentEntity}, la methode onPostDelete est invoquee. La methode {@link #firePostDeleteEvent} permet de recuperer
 * les listeners de l'entite qui ont un callback et de les notifier.
 */
public class PostDeleteListener implements PostDeleteEventListener {

	/**
	 * Logger pour cette classe.
	 */
	private static final Logger LOGGER = LoggerFactory.getLogger(PostDeleteListener.class);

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
	 * Recuperation de l'entite pour laquelle l'evenement a ete produit. La methode firePostDeleteEvent est ensuite invoquee
	 * pour traiter l'evenement. {@inheritDoc}
	 * 
	 * @param event
	 *            L'evenement avec les donnees de l'entite.
	 */
	@Override
	public void onPostDelete(PostDeleteEvent event) {
		// RuleException is unchecked and is rethrown unchanged, so callers see the rule violation
		// itself. Any other exception is logged at debug level and wrapped in
		// OrionRuntimeException, because the Hibernate callback declares no checked exception.
		// This includes a ClassCastException for an entity that is not a PersistentEntity. The
		// RuleException clause must stay before the Exception clause.
		try {
			firePostDeleteEvent(event);
		} catch (RuleException re) {
			throw re;
		} catch (Exception e) {
			LOGGER.debug(e.getMessage(), e);
			throw new OrionRuntimeException(e.getMessage(), e);
		}
	}

	/**
	 * Cette methode permet de recuperer les listeners qui ont une methode qui doit etre invoquee sur l'evenement correspondant.
	 * Un objet evenement est cree et passe au callback qui l'invoque.
	 * 
	 * @param event
	 *            L'evenement qui s'est produit.
	 * @throws Exception
	 *             permet de lever une erreur qui sera catchee par la methode appellante.
	 */
	private void firePostDeleteEvent(PostDeleteEvent event) throws Exception {
		EventSource session = event.getSession();
		PersistentEntity entity = (PersistentEntity) event.getEntity();
		// The factory must be set through the setter before Hibernate fires events; otherwise this
		// call fails and surfaces as an OrionRuntimeException. An empty list means nobody is
		// notified.
		List<PersistenceListener> persistenceListeners = getPersistenceServiceFactory().findAllListenersForEntity(entity);
		for (PersistenceListener persistenceListener : persistenceListeners) {
			// Only DeleteListener instances are notified, in the order the factory returns them.
			if (persistenceListener instanceof DeleteListener) {
				DeleteListener deleteListener = (DeleteListener) persistenceListener;
				// A new service and a new event are built for each matching listener, so listeners
				// never share one event object.
				HibernatePersistenceService persistenceService = new HibernatePersistenceService(persistenceServiceFactory,
						(Session) session);
				// After a delete the event carries only the entity and the service: no id, no
				// state, no dirty fields.
				PersistenceEvent persistenceEvent = createEvent(entity, persistenceService);
				deleteListener.postDelete(persistenceEvent);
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

}
