/*
 * Queries on a transaction's state; any of them may itself fail with the unchecked
 * TransactionException.
 */
package fr.quanenix.agriculture.o2.transaction;

/**
 * Etat d'une transaction
 */
public interface TransactionStatus {

    boolean wasCommitted() throws TransactionException;

    boolean wasRolledBack() throws TransactionException;

    boolean isSuspended() throws TransactionException;

    boolean isRollbackOnly() throws TransactionException;

}
