package fr.quanenix.agriculture.orion.message;

/**
 * Interface pour un message.
 * 
 */
public interface Message {

    /**
     * @return le texte du message.
     */
    String getText();

    /**
     * @return le niveau de sévérité du message.
     */
    MessageSeverity getSeverity();
}
