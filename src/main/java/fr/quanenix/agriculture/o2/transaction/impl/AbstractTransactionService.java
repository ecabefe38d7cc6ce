/*
 * Gives transaction services a shared abstract base that leaves starting a transaction, and
 * reading the current transaction and its status, to subclasses.
 */
package fr.quanenix.agriculture.o2.transaction.impl;

import fr.quanenix.agriculture.o2.transaction.Transaction;
import fr.quanenix.agriculture.o2.transaction.TransactionService;
import fr.quanenix.agriculture.o2.transaction.TransactionStatus;

public abstract class AbstractTransactionService implements TransactionService {

    public abstract Transaction begin();

    @Override
    public abstract Transaction getTransaction();

    @Override
    public abstract TransactionStatus getTransactionStatus();

}
