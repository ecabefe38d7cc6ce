package fr.quanenix.agriculture.orion.view;

import fr.quanenix.agriculture.orion.OrionException;

/**
 * The ViewNotAvailableException exception is thrown when a view is not
 * available.
 */
public class ViewNotAvailableException extends OrionException {

    /**
     * Serial version UID.
     */
    private static final long serialVersionUID = 1401030185233997446L;

    /**
     * Create a ViewNotAvailableException exception.
     * 
     * @param message Exception message.
     */
    public ViewNotAvailableException(final String message) {
        // Only a message is carried. There is no constructor taking a cause, so any underlying
        // failure must be described in the message text.
        super(message);
    }

}
