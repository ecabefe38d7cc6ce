package fr.quanenix.agriculture.orion.message;

/**
 * Un message interne.
 * 
 */
public class InternalMessage extends AbstractMessage {

    /**
     * Constructeur du message.
     * 
     * @param text texte d'erreur de niveau ERROR
     */
    public InternalMessage(final String text) {
        // A null text becomes an empty string, and severity is always ERROR.
        super(text);
    }

    /**
     * Constructeur du message.
     * 
     * @param text texte du message
     * @param severity le niveau de sévérité du message
     */
    public InternalMessage(final String text, final MessageSeverity severity) {
        // Both arguments are stored as given, null included.
        super(text, severity);
    }
}
