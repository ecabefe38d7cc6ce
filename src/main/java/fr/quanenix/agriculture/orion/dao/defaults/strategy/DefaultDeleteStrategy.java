/*
 * Deletes a batch of business objects in three passes over one snapshot array: every listener
 * prepares every object, then associations are broken and deletions queued, then a single flush
 * runs before every listener is told each deletion finished.
 */
package fr.quanenix.agriculture.orion.dao.defaults.strategy;

import fr.quanenix.agriculture.o2.transaction.TransactionPolicyType;
import fr.quanenix.agriculture.o2.transaction.Transactional;
import fr.quanenix.agriculture.orion.business.Business;
import fr.quanenix.agriculture.orion.business.Entity;
import fr.quanenix.agriculture.orion.business.PersistentEntity;
import fr.quanenix.agriculture.orion.context.BusinessContext;
import fr.quanenix.agriculture.orion.dao.listener.DeleteListener;
import fr.quanenix.agriculture.orion.dao.strategy.DeleteStrategy;
import fr.quanenix.agriculture.orion.persistence.PersistenceService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stratégie de suppression par défaut : chaque objet métier rompt ses associations
 * ({@link Entity#breakAssociations()}) puis, s'il a déjà été enregistré, est supprimé par le service de persistance ;
 * les suppressions sont envoyées à la base à la fin. Les {@link DeleteListener} sont prévenus avant et après.
 */
public class DefaultDeleteStrategy implements DeleteStrategy {

    private static final Logger LOGGER = LoggerFactory.getLogger(DefaultDeleteStrategy.class);

    private final List<DeleteListener> listeners = new ArrayList<DeleteListener>();

    private final PersistenceService persistenceService;

    /**
     * Only written by setAutoCommit and logged by delete; it does not change how delete works.
     */
    private boolean autoCommit = false;

    /**
     * @param persistenceService le service de persistance
     */
    public DefaultDeleteStrategy(PersistenceService persistenceService) {
        this.persistenceService = persistenceService;
    }

    @Override
    @Transactional(policy = TransactionPolicyType.REQUIRED)
    public void delete(BusinessContext businessContext, Collection datas) throws Exception {
        LOGGER.debug("auto-commit = {}", autoCommit);
        // A snapshot, so a listener or breakAssociations that changes datas does not change which
        // objects are processed.
        Object[] array = datas.toArray();
        for (Object object : array) {
            for (DeleteListener listener : listeners) {
                // With at least one listener, an element that is not a Business fails here with
                // ClassCastException, before any association is broken.
                listener.prepareDelete((Business) object);
            }
        }
        for (Object object : array) {
            if (object instanceof Entity) {
                ((Entity) object).breakAssociations();
            }
            // Objects the service reports as transient were never saved: they only lose their
            // associations and get no delete call.
            if (object instanceof PersistentEntity && !persistenceService.isTransient((PersistentEntity) object)) {
                persistenceService.delete((PersistentEntity) object);
                LOGGER.debug("{} delete()", object);
            }
        }
        // If the flush throws, the exception propagates and no terminateDelete call is made.
        persistenceService.flush();
        for (Object object : array) {
            for (DeleteListener listener : listeners) {
                listener.terminateDelete((Business) object);
            }
        }
    }

    @Override
    public void addDeleteListener(DeleteListener listener) {
        listeners.add(listener);
    }

    @Override
    public void setAutoCommit(boolean autoCommit) {
        this.autoCommit = autoCommit;
    }
}
