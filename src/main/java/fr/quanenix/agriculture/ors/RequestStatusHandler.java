/*
 * Callbacks for a request's outcome: success, internal error or client error.
 */
package fr.quanenix.agriculture.ors;

public interface RequestStatusHandler {
	public void onSuccess();
	public void onInternalError();
	public void onClientError();
}
