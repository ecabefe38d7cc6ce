/*
 * Unchecked exception for the report service, built either from a message alone or from a message
 * with its cause.
 */
package fr.quanenix.agriculture.ors;

/**
 * Erreur non controlee du service de rapports
 */
public class ReportRuntimeException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public ReportRuntimeException(String message) {
        super(message);
    }

    public ReportRuntimeException(String message, Throwable cause) {
        super(message, cause);
    }

}
