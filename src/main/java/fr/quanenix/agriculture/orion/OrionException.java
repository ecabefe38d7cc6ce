/*
 * Checked exception of the framework, for errors that callers must declare or handle; its four
 * constructors pass message and cause straight to Exception.
 */
package fr.quanenix.agriculture.orion;

/**
 * Erreur fonctionnelle ou technique du framework
 */
public class OrionException extends Exception {

    private static final long serialVersionUID = 1L;

    public OrionException() {
        super();
    }

    public OrionException(String message) {
        super(message);
    }

    public OrionException(String message, Throwable cause) {
        super(message, cause);
    }

    public OrionException(Throwable cause) {
        super(cause);
    }

}
