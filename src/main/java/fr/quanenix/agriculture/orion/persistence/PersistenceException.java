/*
 * Persistence failure that either carries its own message and optional cause, or wraps another
 * exception with an optional transaction status. When an exception is wrapped, getMessage returns
 * that exception's message instead of its own. The message-based constructors leave both the
 * wrapped exception and the transaction status null.
 */
package fr.quanenix.agriculture.orion.persistence;

import fr.quanenix.agriculture.o2.transaction.TransactionStatus;
import fr.quanenix.agriculture.orion.OrionException;

public class PersistenceException extends OrionException {

	private static final long serialVersionUID = 4049074934473371701L;

	private TransactionStatus transactionStatus;

	private Exception wrappedException;

	public PersistenceException(String message) {
		super(message);
	}
	
	public PersistenceException(String message, Throwable rootCause) {
		super(message,rootCause);
	}

	public PersistenceException(Exception e) {
		super(e);
		this.wrappedException = e;
	}

	public PersistenceException(Exception e, TransactionStatus transactionStatus) {
		super(e);
		this.wrappedException = e;
		this.transactionStatus = transactionStatus;
	}

	public final TransactionStatus getTransactionStatus() {
		return transactionStatus;
	}

	public final Exception getWrappedException() {
		return wrappedException;
	}

	@Override
	public final String getMessage() {
		// A wrapped exception with a null message yields null here; there is no fallback to the
		// superclass message.
		if (wrappedException != null) {
			return wrappedException.getMessage();
		}

		return super.getMessage();
	}

}
