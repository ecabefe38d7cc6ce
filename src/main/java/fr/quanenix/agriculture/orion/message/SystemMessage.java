package fr.quanenix.agriculture.orion.message;

/**
 * Message système. Un message système possède un identifiant.
 * 
 */
public class SystemMessage extends AbstractMessage {

    /**
     * Identifiant du message.
     */
    private final Long id;

    /**
     * Constructeur du message.
     * 
     * @param id identifiant du message
     * @param text texte du message de niveau INFO
     */
    public SystemMessage(final Long id, final String text) {
        super(text);
        this.id = id;
        // Must follow super(text), which sets ERROR; this overrides it with INFO. A null text
        // still becomes an empty string.
        severity = MessageSeverity.INFO;
    }

    /**
     * Constructeur du message.
     * 
     * @param id identifiant du message
     * @param text texte du message
     * @param severity le niveau de sévérité du message
     */
    public SystemMessage(final Long id, final String text,
            final MessageSeverity severity) {
        super(text, severity);
        // id is not checked and may be null.
        this.id = id;
    }

    /**
     * @return l'identifiant du message.
     */
    public Long getId() {
        return id;
    }
}
