package fr.quanenix.agriculture.orion.helper;

import javax.servlet.ServletException;

/**
 * Class helper for {@linkplain Exception}
 * 
 *
 */
public final class ExceptionHelper {

	/**
	 * Analyse la cause de l'exception.
	 * 
	 * @param e
	 *            exception
	 * @param rootCauseExceptionClass
	 *            classe
	 * @return vrai si exception de classe rootCauseExceptionClass
	 */
	public static boolean isRootCause(ServletException e, Class rootCauseExceptionClass) {
		Throwable rootCauseException = null;
		rootCauseException = e.getRootCause();
		// Unwraps nested ServletExceptions until a non-servlet cause or null is reached.
		while (rootCauseException instanceof ServletException) {
			rootCauseException = ((ServletException) rootCauseException).getRootCause();
		}
		// Only an exact class match counts, so a subclass of rootCauseExceptionClass gives false,
		// as does a missing root cause.
		if (rootCauseException != null && rootCauseException.getClass().equals(rootCauseExceptionClass)) {
			return true;
		}
		return false;
	}

}
