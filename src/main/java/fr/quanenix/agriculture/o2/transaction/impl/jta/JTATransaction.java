/*
 * Adapts a JTA TransactionManager to the framework's Transaction interface; each call acts on
 * whatever transaction the manager has bound to the calling thread, and each checked JTA exception
 * is rethrown as TransactionException.
 */
package fr.quanenix.agriculture.o2.transaction.impl.jta;

import javax.transaction.TransactionManager;

import fr.quanenix.agriculture.o2.transaction.Transaction;
import fr.quanenix.agriculture.o2.transaction.TransactionException;
import fr.quanenix.agriculture.o2.transaction.TransactionStatus;

/**
 * Transaction JTA courante du gestionnaire de transactions
 */
public class JTATransaction implements Transaction {

    private final TransactionManager transactionManager;

    /** Transaction JTA suspendue, reprise par resume() */
    private javax.transaction.Transaction suspended;

    public JTATransaction(TransactionManager transactionManager) {
        this.transactionManager = transactionManager;
    }

    @Override
    public void commit() throws TransactionException {
        try {
            transactionManager.commit();
        } catch (Exception e) {
            throw new TransactionException(e);
        }
    }

    @Override
    public void rollback() throws TransactionException {
        try {
            transactionManager.rollback();
        } catch (Exception e) {
            throw new TransactionException(e);
        }
    }

    @Override
    public TransactionStatus getStatus() {
        return new JTATransactionStatus(transactionManager);
    }

    @Override
    public void resume() throws TransactionException {
        try {
            // Reattaches the transaction saved by the last suspend(); the field is cleared only
            // after the manager accepts it, so a failed resume keeps it for another try.
            transactionManager.resume(suspended);
            suspended = null;
        } catch (Exception e) {
            throw new TransactionException(e);
        }
    }

    @Override
    public void suspend() throws TransactionException {
        try {
            // The manager detaches the thread's transaction and returns it; keeping it here lets
            // resume() reattach it, and a second suspend() before resume() overwrites it.
            suspended = transactionManager.suspend();
        } catch (Exception e) {
            throw new TransactionException(e);
        }
    }

}
