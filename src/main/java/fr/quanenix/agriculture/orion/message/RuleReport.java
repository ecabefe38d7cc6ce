package fr.quanenix.agriculture.orion.message;

import fr.quanenix.agriculture.orion.Model;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Gère une liste de messages. Est utilisé essentiellement pour les regles.
 * 
 */
public class RuleReport implements Model {

    /**
     * Contient la liste de messages
     */
    private List<RuleMessage> messages;

    /**
     * Construction par défaut du rapport
     */
    public RuleReport() {
        // Keeps insertion order and allows duplicates; each single call is synchronized, but
        // iteration is not.
        messages = Collections.synchronizedList(new LinkedList<RuleMessage>());
    }

    /**
     * Ajoute un message au rapport
     * 
     * @param message
     *            : message a ajouter
     */
    public void addMessage(final RuleMessage message) {
        messages.add(message);
    }

    /**
     * Ajoute tous les messages d'un rapport au rapport courant.
     * 
     * @param ruleReport
     *            : rapport a ajouter
     */
    public void addReport(final RuleReport ruleReport) {
        // A null report is ignored rather than rejected.
        if (ruleReport != null) {
            for (Iterator it = ruleReport.getMessagesIterator(); it.hasNext();) {

                addMessage((RuleMessage) it.next());
            }
        }
    }

    /**
     * Récupère un itérateur vers la liste des messages
     * 
     * @return Iterator
     */
    public Iterator getMessagesIterator() {
        // Iterating does not lock the list; concurrent additions during iteration can throw
        // ConcurrentModificationException.
        return messages.iterator();
    }

    /**
     * @return boolean
     */
    public boolean containsWarning() {

        for (Iterator it = getMessagesIterator(); it.hasNext();) {
            RuleMessage rm = (RuleMessage) it.next();
            // Messages with a null severity count as neither warnings nor errors.
            if (rm.getSeverity() != null && rm.getSeverity().equals(MessageSeverity.WARN)) {
                return true;
            }
        }
        return false;

    }

    /**
     * @return boolean
     */
    public boolean containsError() {

        for (Iterator it = getMessagesIterator(); it.hasNext();) {
            RuleMessage rm = (RuleMessage) it.next();
            if (rm.getSeverity() != null && rm.getSeverity().equals(MessageSeverity.ERROR)) {
                return true;
            }
        }
        return false;

    }

    /**
     * Getter de la liste de messages
     * 
     * @return Liste de messages
     */
    public List getMessages() {
        // Returns the live list, so changes made by callers change this report.
        return messages;
    }

    /**
     * Modifie la liste des messages
     * 
     * @param messages
     *            : nouvelle liste des messages
     */
    public void setMessages(final List messages) {
        // The given list is used directly and shared with the caller; the synchronized wrapper is
        // kept only if the caller supplies one.
        this.messages = messages;
    }

    /**
     * @see fr.quanenix.agriculture.orion.Model#isEmpty()
     */
    public boolean isEmpty() {
        return messages.isEmpty();
    }

    /**
     * @see fr.quanenix.agriculture.orion.Model#clear()
     */
    public void clear() {
        messages.clear();
    }

    /**
     * ToString
     * 
     * @see java.lang.Object#toString()
     */
    public String toString() {
        // Concatenating with an empty string gives "null" instead of throwing when the list is
        // null.
        return "" + messages;
    }

    /**
     * Permet tester la présence d'un message donné dans le rapport. Ce message est identifié en
     * utilisant son type.
     * 
     * @param type
     *            le code identifiant le message voulu dans le rapport
     * @return vrai si le message a été trouvé, faux sinon
     */
    public boolean contains(String type) {
        boolean trouve = false;

        // A null type is rejected instead of matching messages whose type was never set.
        if (type == null) {
            throw new IllegalArgumentException(
                "Impossible de v\u00e9rifier la pr\u00e9sence d'un RuleMessage dont le type serait null");
        }

        // Stops at the first message whose type equals the given one; comparison is case
        // sensitive.
        for (RuleMessage ruleMessage : messages) {
            if (type.equals(ruleMessage.getType())) {
                trouve = true;
                break;
            }
        }
        return trouve;
    }

}
