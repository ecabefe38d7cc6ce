/*
 * Unchecked counterpart of OrionException; DefaultApplication throws it when startup fails,
 * wrapping the cause, or when a session is requested before start.
 */
package fr.quanenix.agriculture.orion;

/**
 * Erreur non controlee du framework
 */
public class OrionRuntimeException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public OrionRuntimeException() {
        super();
    }

    public OrionRuntimeException(String message) {
        super(message);
    }

    public OrionRuntimeException(String message, Throwable cause) {
        super(message, cause);
    }

    public OrionRuntimeException(Throwable cause) {
        super(cause);
    }

}
