package fr.quanenix.agriculture.o2.transaction;

/**
 * Transaction en cours d'un service (persistance, fichiers, JTA...)
 */
public interface Transaction {

    void commit() throws TransactionException;

    void rollback() throws TransactionException;

    TransactionStatus getStatus();

    /**
     * Pairs with suspend(). In JTATransaction it gives back the transaction that suspend() took.
     */
    void resume() throws TransactionException;

    void suspend() throws TransactionException;

}
