package fr.quanenix.agriculture.orion.context;

/**
 * <p>
 * Exception lancee lorsque l'utilisateur a demande a quitter Orion.
 * </p>
 */
public class LogoutException extends SessionNotAliveException {

	/**
	 * Extends SessionNotAliveException, so handlers for that exception also catch a logout.
	 */
	private static final long serialVersionUID = 1L;

}
