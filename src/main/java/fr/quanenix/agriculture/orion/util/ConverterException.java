package fr.quanenix.agriculture.orion.util;

import fr.quanenix.agriculture.orion.OrionRuntimeException;

/**
 * Exception levée lorsqu'une valeur ne peut pas être convertie, par exemple lorsque aucun {@link Converter} ne
 * prend en charge le type demandé ({@link ConverterChooser}).
 */
public class ConverterException extends OrionRuntimeException {

	/**
	 * Fixed so serialized instances stay readable while the class shape is unchanged.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * @param message
	 *            le message d'erreur.
	 */
	public ConverterException(final String message) {
		super(message);
	}

	/**
	 * @param message
	 *            le message d'erreur.
	 * @param cause
	 *            l'erreur à l'origine de l'échec de la conversion.
	 */
	public ConverterException(final String message, final Throwable cause) {
		// Keeps the cause so the underlying conversion failure stays in the stack trace.
		super(message, cause);
	}

}
