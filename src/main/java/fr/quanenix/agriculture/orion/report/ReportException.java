package fr.quanenix.agriculture.orion.report;

import fr.quanenix.agriculture.orion.OrionException;

/**
 * Erreur lors de la preparation ou de la generation d'un rapport
 */
public class ReportException extends OrionException {

    /**
     * A fixed serial version keeps serialized instances readable while the fields stay the same.
     */
    private static final long serialVersionUID = 1L;

    public ReportException(String message) {
        super(message);
    }

    public ReportException(String message, Throwable cause) {
        super(message, cause);
    }

    public ReportException(Throwable cause) {
        super(cause);
    }

}
