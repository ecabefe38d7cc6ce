/*
 * Unchecked report exception with a message and an optional cause, adding nothing to
 * ReportRuntimeException.
 */
package fr.quanenix.agriculture.ors;

public class AsyncRuntimeException extends ReportRuntimeException {

	private static final long serialVersionUID = 1L;

	public AsyncRuntimeException(String message, Throwable cause) {
		super(message, cause);


	}

	public AsyncRuntimeException(String message) {
		super(message);


	}

}
