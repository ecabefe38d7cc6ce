/*
 * Handles persistence lifecycle events for entities by logging each delete, insert, update, save
 * and load hook at debug level. Only preSave does more: it runs validation before the save goes
 * ahead. Validation first calls the preValidate hook, then asks a Checkable entity for its own
 * rule report. An error in that report aborts with a RuleException, while a report without errors
 * is merged into the current BusinessContext validation context.
 */
package fr.quanenix.agriculture.orion.persistence.event;

import fr.quanenix.agriculture.orion.business.Business;
import fr.quanenix.agriculture.orion.business.Checkable;
import fr.quanenix.agriculture.orion.business.PersistentEntity;
import fr.quanenix.agriculture.orion.context.BusinessContext;
import fr.quanenix.agriculture.orion.dao.listener.ValidateListener;
import fr.quanenix.agriculture.orion.message.RuleReport;
import fr.quanenix.agriculture.orion.rule.RuleException;
import fr.quanenix.agriculture.orion.security.authorization.PersistenceAuthorization;

import lombok.Getter;
import lombok.Setter;
import lombok.extern.slf4j.Slf4j;

/**
 * Listener des evenements de persistence.
 */
@Slf4j
public class DefaultPersistenceListener implements DeleteListener, InsertListener, UpdateListener, SaveListener, ValidateListener,
        LoadListener {

	/**
	 * Le type de classe concerne
	 */
	@Getter
	@Setter
	private Class targetClass;

	/**
	 * The pre-delete, pre-insert and pre-update hooks carry the matching PersistenceAuthorization
	 * annotation, while the post hooks carry none.
	 */
	@Override
	@PersistenceAuthorization.AuthorizePersistenceDelete
	public void preDelete(final PersistenceEvent persistenceEvent) throws Exception {
		log.debug("preDelete : {}, {}", persistenceEvent.getPersistentEntity().getIdentifier(), persistenceEvent.getPersistentEntity());
	}

	@Override
	public void postDelete(final PersistenceEvent persistenceEvent) throws Exception {
		log.debug("postDelete : {}, {}", persistenceEvent.getPersistentEntity().getIdentifier(), persistenceEvent.getPersistentEntity());
	}

	@Override
	@PersistenceAuthorization.AuthorizePersistenceInsert
	public void preInsert(final PersistenceEvent persistenceEvent) throws Exception {
		log.debug("preInsert : {}, {}", persistenceEvent.getPersistentEntity().getIdentifier(), persistenceEvent.getPersistentEntity());
	}

	@Override
	public void postInsert(final PersistenceEvent persistenceEvent) throws Exception {
		final PersistentEntity persistentEntity = persistenceEvent.getPersistentEntity();
		log.debug("postInsert : {}, {}", persistentEntity.getIdentifier(), persistentEntity);
	}

	@Override
	@PersistenceAuthorization.AuthorizePersistenceUpdate
	public void preUpdate(final PersistenceEvent persistenceEvent) throws Exception {
		final PersistentEntity persistentEntity = persistenceEvent.getPersistentEntity();
		log.debug("preUpdate : {}, {}", persistentEntity.getIdentifier(), persistentEntity);
	}

	@Override
	public void postUpdate(final PersistenceEvent persistenceEvent) throws Exception {
		final PersistentEntity persistentEntity = persistenceEvent.getPersistentEntity();
		log.debug("postUpdate : {}, {}", persistentEntity.getIdentifier(), persistentEntity);
	}

	/**
	 * Returns null for entities that are not Checkable, since no report is built for them.
	 * Otherwise it returns the entity's report, but only when that report holds no error.
	 */
	protected RuleReport validate(final PersistentEntity persistentEntity) throws Exception {
		// Runs before any checking, so a subclass overriding preValidate can act on the entity
		// before its rules are evaluated.
		preValidate(persistentEntity);
		RuleReport result = null;
		if (persistentEntity instanceof Checkable) {
			result = ((Checkable) persistentEntity).validate();
			// An empty report skips the error test and is still merged into the context. For
			// example, a report with two warnings and no error is merged and returned, while one
			// with a single error throws instead.
			if (!result.isEmpty() && result.containsError()) {
				throw new RuleException(result);
			} else {
				// fusion des alertes dans le contexte courant
				BusinessContext.getCurrentValidationContext().addRuleReport(result);
			}
		}
		return result;
	}

	@Override
	public void preValidate(final Business business) throws Exception {
		log.debug("preValidate : {}", business);
	}

	@Override
	public void preSave(final PersistenceEvent persistenceEvent) throws Exception {
		final PersistentEntity persistentEntity = persistenceEvent.getPersistentEntity();
		log.debug("preSave : {}, {}", persistentEntity.getIdentifier(), persistentEntity);
		// The returned report is ignored here. A failing validation reaches the caller only as the
		// RuleException thrown out of preSave.
		validate(persistentEntity);
	}

	@Override
	public void postSave(final PersistenceEvent persistenceEvent) throws Exception {
		final PersistentEntity persistentEntity = persistenceEvent.getPersistentEntity();
		log.debug("postSave : {}, {}", persistentEntity.getIdentifier(), persistentEntity);
	}

	@Override
	public void postLoad(final PersistenceEvent persistenceEvent) throws Exception {
		final PersistentEntity persistentEntity = persistenceEvent.getPersistentEntity();
		// Load hooks log the event's id rather than the entity's identifier.
		log.debug("postLoad : {}, {}", persistenceEvent.getId(), persistentEntity);
	}

	@Override
	public void preLoad(final PersistenceEvent persistenceEvent) throws Exception {
		final PersistentEntity persistentEntity = persistenceEvent.getPersistentEntity();
		log.debug("preLoad : {}, {}", persistenceEvent.getId(), persistentEntity);
	}
}
