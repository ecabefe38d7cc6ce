/*
 * Wraps one Hibernate transaction so that commit and rollback go to it, and any HibernateException
 * is logged and rethrown as a TransactionException that keeps its cause. Suspend and resume bypass
 * Hibernate and go to a JTA TransactionManager obtained through the injected lookup. Suspend keeps
 * the detached JTA transaction in txObject, and resume hands back whatever was last stored there.
 * Each status request builds a fresh HibernateTransactionStatus over the same Hibernate
 * transaction.
 */
package fr.quanenix.agriculture.orion.persistence.hibernate;

import fr.quanenix.agriculture.o2.kernel.Inject;
import fr.quanenix.agriculture.o2.transaction.Transaction;
import fr.quanenix.agriculture.o2.transaction.TransactionException;
import fr.quanenix.agriculture.o2.transaction.TransactionManagerLookup;
import fr.quanenix.agriculture.o2.transaction.TransactionStatus;

import javax.transaction.Status;
import javax.transaction.TransactionManager;

import org.hibernate.HibernateException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>
 * Transaction encapsulant une transaction Hibernate.
 * </p>
 * <p/>
 */
public class HibernateTransaction implements Transaction {
    /**
     * Logger slf4j
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(HibernateTransaction.class);

    /**
     * Service de gestion de récupération du transaction maanger
     */
    @Inject("fr.quanenix.agriculture.o2.transaction.TransactionManagerLookup")
    private TransactionManagerLookup transactionManagerLookup;
    
    /**
     * La trasaction Hibernate à encapsuler.
     */
    private org.hibernate.Transaction hibernateTransaction;
    
    /**
     * La trasaction TX à encapsuler.
     */
    private javax.transaction.Transaction txObject;
    
    /**
     * Constructor
     */
    public HibernateTransaction(org.hibernate.Transaction hibernateTransaction) {
        this.hibernateTransaction =  hibernateTransaction;
    }
    
    /**
     * Permet de récupérer le transaction manager
     * 
     * @return the Transaction manager
     */
    protected TransactionManager getTransactionManager() {
        
        // This class never assigns the lookup; it is set only through the @Inject field. Without
        // it, both suspend and resume fail here with IllegalStateException before reaching any
        // transaction manager.
        if (transactionManagerLookup == null)
            throw new IllegalStateException("Unsupported method for this kind of "
                                            + "transaction");
        
        return transactionManagerLookup.getTransactionManager();
    }
    
    /**
     * @see fr.quanenix.agriculture.o2.transaction.Transaction#commit()
     */
    public void commit() throws TransactionException {
        LOGGER.debug("Committing ...");
        try {
            // Failures are logged at error level first, then wrapped with the Hibernate exception
            // as cause, so callers see only TransactionException.
            hibernateTransaction.commit();
        } catch (HibernateException he) {
            LOGGER.error(he.getMessage(), he);
            throw new TransactionException(he);
        }
    }

    /**
     * @see fr.quanenix.agriculture.o2.transaction.Transaction#getStatus()
     */
    public TransactionStatus getStatus() {
        // The status object reads the wrapped transaction on each call, so it reflects later
        // commits or rollbacks rather than a snapshot.
        return new HibernateTransactionStatus(hibernateTransaction);
    }

    /**
     * @see fr.quanenix.agriculture.o2.transaction.Transaction#rollback()
     */
    public void rollback() throws TransactionException {
        LOGGER.debug("Rollbacking ...");
        try {
            hibernateTransaction.rollback();
        } catch (HibernateException he) {
            LOGGER.error(he.getMessage(), he);
            throw new TransactionException(he);
        }
    }

    /**
     * @see TransactionManager#resume(javax.transaction.Transaction)
     */
    public void resume()
        throws TransactionException
    {
        TransactionManager transactionManager =  getTransactionManager();
        
        try {
            // txObject is null unless suspend has run on this same instance; it is never cleared
            // after a resume.
            transactionManager.resume(txObject);
        } catch (Exception e) {
            throw new TransactionException(e.getLocalizedMessage());
        }
    }

    /**
     * @see TransactionManager#suspend()
     */
    public void suspend()
        throws TransactionException
    {
        TransactionManager transactionManager =  getTransactionManager();
        
        try {
            // The detached JTA transaction is kept so that a later resume can reattach it to the
            // thread.
            txObject = transactionManager.suspend();
            // Logs true when the manager reports no transaction left on the thread, that is, when
            // the suspend took effect; getStatus can itself throw, which the catch below wraps.
            LOGGER.debug(" TM said suspended {}", 
                        (Status.STATUS_NO_TRANSACTION == transactionManager.getStatus()));
        } catch (Exception e) {
            // Exceptions from the manager are converted carrying only their localized message, not
            // the original exception.
            throw new TransactionException(e.getLocalizedMessage());
        }
    }

    /**
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        StringBuffer  stringBuffer = new StringBuffer();
        
        stringBuffer.append("Hibernate tx object ");
        stringBuffer.append(hibernateTransaction);
        stringBuffer.append(" hibernate status ");
        // HibernateTransactionStatus declares no toString, so this appends the default object
        // text, not the commit state.
        stringBuffer.append(this.getStatus());
        stringBuffer.append("javax.transaction ");
        stringBuffer.append(txObject);
        
        return stringBuffer.toString();
    }
}
