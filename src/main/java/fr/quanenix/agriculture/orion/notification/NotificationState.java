package fr.quanenix.agriculture.orion.notification;

/**
 * Used to specify the notification state
 */
public enum NotificationState {

    /**
     * Constructors start at NEW; publish() and close() overwrite the state without checking it.
     */
    NEW,

    PUBLISHED,

    CLOSED;

}
