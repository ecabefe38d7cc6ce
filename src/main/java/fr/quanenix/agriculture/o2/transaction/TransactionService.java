package fr.quanenix.agriculture.o2.transaction;

/**
 * Service donnant acces a la transaction courante
 */
public interface TransactionService {

    /**
     * Starts a transaction; the two methods below read the current one.
     */
    Transaction begin();

    Transaction getTransaction();

    TransactionStatus getTransactionStatus();

}
