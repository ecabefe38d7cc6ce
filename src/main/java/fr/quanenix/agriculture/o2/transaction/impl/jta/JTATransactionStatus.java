/*
 * Maps the JTA status code of the calling thread's transaction to the framework's status queries;
 * each query reads the status afresh from the manager, so the answer holds only for the moment of
 * the call.
 */
package fr.quanenix.agriculture.o2.transaction.impl.jta;

import javax.transaction.Status;
import javax.transaction.SystemException;
import javax.transaction.TransactionManager;

import fr.quanenix.agriculture.o2.transaction.TransactionException;
import fr.quanenix.agriculture.o2.transaction.TransactionStatus;

/**
 * Etat de la transaction JTA courante
 */
public class JTATransactionStatus implements TransactionStatus {

    private final TransactionManager transactionManager;

    public JTATransactionStatus(TransactionManager transactionManager) {
        this.transactionManager = transactionManager;
    }

    private int getStatus() throws TransactionException {
        try {
            return transactionManager.getStatus();
        } catch (SystemException e) {
            throw new TransactionException(e);
        }
    }

    @Override
    public boolean wasCommitted() throws TransactionException {
        return getStatus() == Status.STATUS_COMMITTED;
    }

    @Override
    public boolean wasRolledBack() throws TransactionException {
        int status = getStatus();
        // A rollback still in progress also counts as rolled back.
        return status == Status.STATUS_ROLLEDBACK || status == Status.STATUS_ROLLING_BACK;
    }

    @Override
    public boolean isSuspended() throws TransactionException {
        // No transaction bound to the thread is reported as suspended, which also covers a thread
        // that never began one.
        return getStatus() == Status.STATUS_NO_TRANSACTION;
    }

    @Override
    public boolean isRollbackOnly() throws TransactionException {
        return getStatus() == Status.STATUS_MARKED_ROLLBACK;
    }

}
