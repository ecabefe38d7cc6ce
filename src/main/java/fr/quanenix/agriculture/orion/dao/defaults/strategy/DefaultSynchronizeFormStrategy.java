package fr.quanenix.agriculture.orion.dao.defaults.strategy;

import fr.quanenix.agriculture.o2.transaction.TransactionPolicyType;
import fr.quanenix.agriculture.o2.transaction.Transactional;
import fr.quanenix.agriculture.orion.business.Business;
import fr.quanenix.agriculture.orion.business.PersistentEntity;
import fr.quanenix.agriculture.orion.context.BusinessContext;
import fr.quanenix.agriculture.orion.dao.listener.SynchronizeFormListener;
import fr.quanenix.agriculture.orion.dao.strategy.SynchronizeFormStrategy;
import fr.quanenix.agriculture.orion.dao.strategy.SynchronizeStrategy;
import fr.quanenix.agriculture.orion.persistence.PersistenceService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Stack;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stratégie d'enregistrement d'un formulaire : les objets mis à la corbeille du contexte (les lignes retirées des
 * listes du formulaire) sont supprimés, puis l'objet du formulaire est enregistré par la stratégie de
 * synchronisation ({@link DefaultSynchronizeStrategy} par défaut), et la corbeille est vidée. Les
 * {@link SynchronizeFormListener} sont prévenus avant et après.
 */
public class DefaultSynchronizeFormStrategy implements SynchronizeFormStrategy {

    private static final Logger LOGGER = LoggerFactory.getLogger(DefaultSynchronizeFormStrategy.class);

    private final List<SynchronizeFormListener> listeners = new ArrayList<SynchronizeFormListener>();

    private final PersistenceService persistenceService;

    private final SynchronizeStrategy synchronizeStrategy;

    private boolean autoCommit = false;

    /**
     * @param persistenceService le service de persistance
     * @param synchronizeStrategy la stratégie qui enregistre l'objet du formulaire
     */
    public DefaultSynchronizeFormStrategy(PersistenceService persistenceService,
            SynchronizeStrategy synchronizeStrategy) {
        this.persistenceService = persistenceService;
        this.synchronizeStrategy = synchronizeStrategy;
    }

    /**
     * @param persistenceService le service de persistance
     */
    public DefaultSynchronizeFormStrategy(PersistenceService persistenceService) {
        // The default delegate has no file persistence service, so no attached files are deleted
        // or saved.
        this(persistenceService, new DefaultSynchronizeStrategy(persistenceService));
    }

    @Override
    @Transactional(policy = TransactionPolicyType.REQUIRED)
    public void synchonizeForm(BusinessContext businessContext, Business datas) throws Exception {
        LOGGER.debug("auto-commit = {}", autoCommit);
        for (SynchronizeFormListener listener : listeners) {
            listener.prepareSynchronization(datas);
        }

        Stack trash = businessContext.getTrash();
        if (trash != null) {
            // Deletions run before the form object is saved. The form object itself is never
            // deleted, even if it sits in the trash. Objects the service still sees as transient
            // have nothing stored to delete.
            for (Object removed : trash.toArray()) {
                if (removed instanceof PersistentEntity && removed != datas
                        && !persistenceService.isTransient((PersistentEntity) removed)) {
                    persistenceService.delete((PersistentEntity) removed);
                    LOGGER.debug("{} delete() (corbeille)", removed);
                }
            }
        }

        // The delegate gets this strategy's auto-commit setting, overriding any value set on it
        // before.
        synchronizeStrategy.setAutoCommit(autoCommit);
        synchronizeStrategy.synchonize(businessContext, Collections.singletonList(datas));

        // The trash is cleared only after the delegate returns. The delegate reads the same trash
        // for removed FileDescriptors, and on failure the trash is kept for a later attempt.
        if (trash != null) {
            trash.clear();
        }
        for (SynchronizeFormListener listener : listeners) {
            listener.terminateSynchronization(datas);
        }
    }

    @Override
    public void addSynchronizeFormListener(SynchronizeFormListener listener) {
        listeners.add(listener);
    }

    @Override
    public void setAutoCommit(boolean autoCommit) {
        this.autoCommit = autoCommit;
    }
}
