package fr.quanenix.agriculture.orion.util;

import fr.quanenix.agriculture.orion.OrionException;

/**
 * An exception thrown when a text contains a syntax error.
 */
public class SyntaxException extends OrionException {

	/** Id for serialization. */
	private static final long serialVersionUID = 3258691026632980784L;

	/**
	 * Constructor.
	 * 
	 * @param message
	 *            the error message.
	 */
	public SyntaxException(final String message) {
		// Only a message is carried; no cause and no position in the text are recorded.
		super(message);
	}

}
