package fr.quanenix.agriculture.orion.persistence.hibernate;

import fr.quanenix.agriculture.o2.kernel.Inject;
import fr.quanenix.agriculture.o2.transaction.TransactionException;
import fr.quanenix.agriculture.o2.transaction.TransactionManagerLookup;
import fr.quanenix.agriculture.o2.transaction.TransactionStatus;
import fr.quanenix.agriculture.orion.OrionRuntimeException;

import javax.transaction.Status;
import javax.transaction.SystemException;
import javax.transaction.TransactionManager;

import org.hibernate.Transaction;

/**
 * <p>
 * L'état d'une transaction Hibernate.
 * </p>
 * <p/>
 */
public class HibernateTransactionStatus implements TransactionStatus {

    /**
     * Service de gestion de récupération du transaction manager
     */
    @Inject("fr.quanenix.agriculture.o2.transaction.TransactionManagerLookup")
    private TransactionManagerLookup transactionManagerLookup;
    
    /**
     * La transaction Hibernate.
     */
    private Transaction hibernateTransaction;
    
    /**
     * Renvoie une nouvelle instance de la classe.
     *
     * @param transaction
     *            La transaction.
     */
    public HibernateTransactionStatus(Transaction transaction) {
        hibernateTransaction = transaction;
    }
    
    /**
     * @see org.hibernate.Transaction#wasCommitted()
     */
    public final boolean wasCommitted() throws TransactionException {
        try {
            // Any exception, including unchecked ones, is wrapped in TransactionException.
            return hibernateTransaction.wasCommitted();
        } catch (Exception e) {
            throw new TransactionException(e);
        }
    }
    
    /**
     * @see org.hibernate.Transaction#wasRolledBack()
     */
    public final boolean wasRolledBack() throws TransactionException {
        try {
            return hibernateTransaction.wasRolledBack();
        } catch (Exception e) {
            throw new TransactionException(e);
        }
    }
    

    /**
     * @see TransactionStatus#isSuspended()
     */
    public boolean isSuspended() throws TransactionException {
        
        // Unsuportted method by Hibrnate ;-(
        return false;
    }

    /**
     * @see TransactionStatus#isRollbackOnly()
     */
    public boolean isRollbackOnly() throws TransactionException {
        // STATUS_UNKNOWN is the default, so without an injected lookup the result is always false.
        // The Hibernate transaction itself is never asked.
        int status = Status.STATUS_UNKNOWN;
        // Si l'hibernate est utilisé à travers un conteneur de transactions   
        // on délègue la responsabilité de savoir si la transaction a été annulée
        // à ce dernier. 
        if (transactionManagerLookup != null) {
            try {
                TransactionManager transactionManager = transactionManagerLookup.getTransactionManager();
                status = transactionManager.getStatus();
            } catch (SystemException e) {
                // A SystemException comes out as the unchecked OrionRuntimeException, not the
                // declared TransactionException.
                throw new OrionRuntimeException("isRollbackOnly fails", e);
            }
        }
        
        // Only STATUS_MARKED_ROLLBACK counts. A transaction that is already rolled back or rolling
        // back gives false.
        return (Status.STATUS_MARKED_ROLLBACK == status);
    }
}
