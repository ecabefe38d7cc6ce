package fr.quanenix.agriculture.orion.message;

/**
 * Classe associée à chaque message suivant la sévérité du message.
 * 
 */
public class MessageSeverity {

    /**
     * Sévérité d'un message de type erreur.
     */
    public static final MessageSeverity ERROR = new MessageSeverity("ERROR");

    /**
     * Sévérité d'un message informationnel.
     */
    public static final MessageSeverity INFO = new MessageSeverity("INFO");

    /**
     * Sévérité d'un message indicant une erreur fatale.
     */
    public static final MessageSeverity FATAL = new MessageSeverity("FATAL");
    
    /**
     * Sévérité d'un message d'avertissement.
     */
    public static final MessageSeverity WARN = new MessageSeverity("WARN");

    /**
     * Valeur textuelle de la sévérité.
     */
    private String value;

    /**
     * Constructeur privé.
     * 
     * @param value valeur associée à la sévérité
     */
    private MessageSeverity(final String value) {
        // Only the four constants above call this private constructor. Rejecting null keeps
        // getValue() non-null, so equals can call it directly.
        if (value == null) {
            throw new IllegalArgumentException("value arg is null");
        }
        this.value = value;
    }

    /**
     * Retourne une valeur sous forme textuelle de la sévérité.
     * 
     * @return la valeur textuelle de la sévérité.
     */
    public String getValue() {
        return value;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        return getValue();
    }

    /**
     * Vérifie si un objet est égal à la mise en oeuvre. Le comparaison des
     * textes associées à chaque objet fait office de comparaison.
     * 
     * @param obj objet à confronter
     * @return <code>true</code> si les objets sont égaux au sens de la méthode
     */
    @Override
    public boolean equals(final Object obj) {
        // instanceof is false for null, so equals(null) returns false instead of throwing.
        if (obj instanceof MessageSeverity) {
            MessageSeverity severity = (MessageSeverity) obj;
            // Equality compares the value text, not the reference, so "ERROR" matches "ERROR"
            // whichever instance holds it.
            return getValue().equals(severity.getValue());
        }
        return false;
    }

}
