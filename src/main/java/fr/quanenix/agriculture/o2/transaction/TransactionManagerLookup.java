package fr.quanenix.agriculture.o2.transaction;

import javax.transaction.TransactionManager;

/**
 * Recherche du gestionnaire de transactions JTA
 */
public interface TransactionManagerLookup {

    /**
     * The javax.transaction manager, the kind JTATransaction and JTATransactionStatus wrap.
     */
    TransactionManager getTransactionManager();

}
