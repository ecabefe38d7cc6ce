package fr.quanenix.agriculture.orion.context;

import fr.quanenix.agriculture.orion.OrionRuntimeException;
import fr.quanenix.agriculture.orion.i18n.Messages;

/**
 * <p>
 * Exception lancee lorsque la session n est plus considere active.
 * </p>
 */
public class SessionNotAliveException extends OrionRuntimeException {

	/**
	 * Fixed so the serialized form stays compatible when the class changes.
	 */
	private static final long serialVersionUID = 4050204120113624627L;

	/**
	 * The default message is resolved through Messages from a message key.
	 */
	public SessionNotAliveException() {
		super(Messages.getMessage("context.SessionNotAliveException.session_dead"));
	}

	public SessionNotAliveException(String msg) {
		super(msg);
	}
}
