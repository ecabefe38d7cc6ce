/*
 * Unchecked exception signalling a file service failure, with a message and optionally the cause
 * that triggered it.
 */
package fr.quanenix.agriculture.o2.io;

/**
 * Erreur d'un service de fichiers
 */
public class FileServiceException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public FileServiceException(String message) {
        super(message);
    }

    public FileServiceException(String message, Throwable cause) {
        super(message, cause);
    }

}
