package fr.quanenix.agriculture.orion.message;

/**
 * Un message. C'est un texte avec une sévérité attachée.
 * 
 */
public abstract class AbstractMessage implements Message {

    /**
     * Texte du message.
     */
    private String text;

    /**
     * La sévirité du message.
     */
    protected MessageSeverity severity;

    /**
     * Constructeur par défaut.
     */
    protected AbstractMessage() {
        // Leaves text null, and severity stays null too, so getText and toString can return null.
        text = null;
    }

    /**
     * Constructeur du message.
     * 
     * @param text texte d'erreur de niveau ERROR
     */
    public AbstractMessage(final String text) {
        // A null text is stored as an empty string, so this constructor never leaves text null.
        if (text == null) {
            this.text = "";
        } else {
            this.text = text;
        }
        severity = MessageSeverity.ERROR;
    }

    /**
     * Constructeur du message.
     * 
     * @param text texte du message
     * @param severity le niveau de sévérité du message
     */
    public AbstractMessage(final String text, final MessageSeverity severity) {
        // Unlike the one-argument constructor, null text and severity are kept as given.
        this.text = text;
        this.severity = severity;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getText() {
        return text;
    }

    /**
     * Positionnement du texte du message.
     * 
     * @param text le texte du message.
     */
    protected void setText(final String text) {
        this.text = text;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public MessageSeverity getSeverity() {
        return severity;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        return getText();
    }
}
