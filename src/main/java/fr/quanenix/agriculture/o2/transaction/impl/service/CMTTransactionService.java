/*
 * Adapts a JTA TransactionManager to the transaction service abstraction. begin starts a JTA
 * transaction and returns a wrapper over the manager. getTransaction and getTransactionStatus
 * return null when the manager reports no transaction. The manager comes from configure, which
 * reads it from a lookup set earlier through the setter.
 */
package fr.quanenix.agriculture.o2.transaction.impl.service;

import fr.quanenix.agriculture.o2.kernel.Configurable;
import fr.quanenix.agriculture.o2.transaction.Transaction;
import fr.quanenix.agriculture.o2.transaction.TransactionException;
import fr.quanenix.agriculture.o2.transaction.TransactionManagerLookup;
import fr.quanenix.agriculture.o2.transaction.TransactionStatus;
import fr.quanenix.agriculture.o2.transaction.Transactional;
import fr.quanenix.agriculture.o2.transaction.impl.AbstractTransactionService;
import fr.quanenix.agriculture.o2.transaction.impl.jta.JTATransaction;
import fr.quanenix.agriculture.o2.transaction.impl.jta.JTATransactionStatus;

import javax.transaction.Status;
import javax.transaction.TransactionManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Transactional
public class CMTTransactionService extends AbstractTransactionService implements Configurable {

	private static final Logger LOGGER = LoggerFactory.getLogger(CMTTransactionService.class);

	protected TransactionManager transactionManager;

	protected TransactionManagerLookup transactionManagerLookup;

	public TransactionManager getTransactionManager() {
		return transactionManager;
	}

	@Transactional
	@Override
	public Transaction begin() {
		// Any failure from the JTA begin, checked or not, is rethrown as an unchecked
		// TransactionException.
		try {
			transactionManager.begin();
			// The wrapper holds the manager, not a snapshot, so it reflects whatever transaction
			// is bound when it is used.
			return this.getTransaction();
		} catch (Exception e) {
			throw new TransactionException(e);
		}
	}

	@Override
	public Transaction getTransaction() {
		Transaction transactionObject = null;

		try {
			// Only the no-transaction status gives null; any other status, such as
			// marked-rollback, still gets a wrapper.
			if (this.transactionManager.getStatus() == Status.STATUS_NO_TRANSACTION) {
				return null;
			}
		}
		// A status lookup failure is logged and a transaction wrapper is still returned
		catch (javax.transaction.SystemException e) {
			LOGGER.error(e.getMessage(), e);
		}
		transactionObject = new JTATransaction(transactionManager);
		return transactionObject;
	}

	@Override
	public TransactionStatus getTransactionStatus() {
		try {
			int nativeStatus = this.transactionManager.getStatus();
			if (Status.STATUS_NO_TRANSACTION == nativeStatus) {
				return null;
			} else {
				return new JTATransactionStatus(this.transactionManager);
			}
		} catch (javax.transaction.SystemException ex) {
			LOGGER.error(ex.getMessage(), ex);
			return null;
		}
	}

	public TransactionManagerLookup getTransactionManagerLookup() {
		return transactionManagerLookup;
	}

	public void setTransactionManagerLookup(TransactionManagerLookup transactionManagerLookup) {
		this.transactionManagerLookup = transactionManagerLookup;
	}

	@Transactional
	public void configure() throws Exception {
		// With no lookup set, the manager field keeps its previous value, null unless assigned
		// elsewhere.
		if (getTransactionManagerLookup() != null) {
			this.transactionManager = getTransactionManagerLookup().getTransactionManager();
		}
	}

}
