package fr.quanenix.agriculture.orion.persistence.hibernate;

import fr.quanenix.agriculture.orion.OrionRuntimeException;

import javax.transaction.Synchronization;

import org.hibernate.FlushMode;

/**
 * {@link AutoCommitSynchronization} is a 
 * {@link Synchronization} implementation using Hibernate, listening
 * to transactions and reset autocommit based on the 
 * {@link HibernatePersistenceService} status.
 * 
 */
public class AutoCommitSynchronization implements Synchronization {

    /**
     * Runs after each transaction the service begins. It puts the session back in manual flush
     * mode and, outside XA, resets the connection's autocommit.
     */
    HibernatePersistenceService persistenceService;

    protected AutoCommitSynchronization(
            HibernatePersistenceService persistenceService) {
        this.persistenceService = persistenceService;
    }

    /**
     * ORION - {@link AutoCommitSynchronization#afterCompletion(int)}
     * When XA is not used, sets the connection autocommit to the inverse
     * of the {@link HibernatePersistenceService} autocommit value.
     */
    public void afterCompletion(int status) {
        // la transaction suivante n'écrit que si elle enregistre ou supprime
        persistenceService.getSession().setFlushMode(FlushMode.MANUAL);

        // Under XA the connection's autocommit is left untouched.
        if (!persistenceService.useXA()) {
            try {
                boolean b = persistenceService.getAutoCommit();
                // This is the opposite of the value set at the start of the transaction in
                // HibernatePersistenceService.getTransaction.
                persistenceService.getConnection().setAutoCommit(
                        b ? false : true);
            } catch (Exception e) {
                // Runs after completion, so the failure is surfaced as unchecked.
                throw new OrionRuntimeException(e.getLocalizedMessage(), e);
            }
        }

    }

    public void beforeCompletion() {
    }

}
