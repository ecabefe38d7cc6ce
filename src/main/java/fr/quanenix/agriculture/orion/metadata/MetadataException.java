/*
 * Reports failures in metadata handling as an OrionException, with or without an underlying cause.
 */
package fr.quanenix.agriculture.orion.metadata;

import fr.quanenix.agriculture.orion.OrionException;

public class MetadataException extends OrionException {

	private static final long serialVersionUID = 1L;

	/**
	 * Passes the triggering exception up to OrionException together with the message.
	 */
	public MetadataException(final String p_message, final Exception p_exception) {
		super(p_message, p_exception);
	}
	
	public MetadataException(final String p_message) {
		super(p_message);
	}

}
