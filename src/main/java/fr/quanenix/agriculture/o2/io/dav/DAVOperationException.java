package fr.quanenix.agriculture.o2.io.dav;

/**
 * R?le de cette classe:<br>
 * <ul>
 * <li>repr?sente une exception lev?e apr?s l'?chec d'une op?ration
 * sur un DAVSERS.</li>
 * </ul>
 */
public class DAVOperationException extends RuntimeException {
    /**
     * *************************************************************************
     * Constructeur
     * *************************************************************************
     */

    /**
     * Construit une exception d'op?ration DAV.
     * @param theMessage  le message d?crivant la cause de l'exception
     */
    DAVOperationException(String theMessage) {
        // Package-private constructors, so only this package creates it. It is unchecked, so
        // callers need not declare it.
        super(theMessage);
    }

    /**
     * Construit une exception d'op?ration DAV.
     * @param theMessage le message d?crivant la cause de l'exception
     * @param theCause   la cause originale de l'exception
     */
    DAVOperationException(String theMessage, Throwable theCause) {
        // Keeps the underlying failure as cause so its stack trace stays available.
        super(theMessage, theCause);
    }
}
