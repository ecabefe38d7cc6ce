package fr.quanenix.agriculture.orion.message;

import java.util.Iterator;

/**
 * Intéface pour un objet traitant des messages.
 * 
 */
public interface MessagesHandler {

    /**
     * @return un itérateur sur les messages.
     */
    Iterator<Message> getMessages();

}
