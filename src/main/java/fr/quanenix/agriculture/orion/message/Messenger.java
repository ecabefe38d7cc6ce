package fr.quanenix.agriculture.orion.message;

import fr.quanenix.agriculture.orion.message.filter.AllMessagesFilter;
import fr.quanenix.agriculture.orion.message.filter.InternalMessagesFilter;
import fr.quanenix.agriculture.orion.message.filter.InversedMessagesFilter;
import fr.quanenix.agriculture.orion.message.filter.RuleMessagesFilter;
import fr.quanenix.agriculture.orion.message.filter.SystemMessagesFilter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * <p>
 * Messagerie d'une session applicative : elle recueille les messages destinés à l'utilisateur (messages de règles
 * {@link RuleMessage}, messages internes {@link InternalMessage}, messages système {@link SystemMessage}) jusqu'à ce
 * que la vue les ait affichés puis vidés.
 * </p>
 * <p>
 * Les messages sont rendus dans leur ordre d'arrivée, éventuellement filtrés par un {@link MessagesFilter} (voir les
 * filtres de {@code fr.quanenix.agriculture.orion.message.filter}) et triés par un comparateur.
 * </p>
 */
public class Messenger implements MessagesHandler, Serializable {

    private static final long serialVersionUID = 1L;

    /** Les messages, dans leur ordre d'arrivée. */
    private final List<Message> messages = Collections.synchronizedList(new LinkedList<Message>());

    // ------------------------------------------------------------------ ajout

    /**
     * Ajoute un message (ignoré s'il est null).
     * 
     * @param message le message
     */
    public void addMessage(final Message message) {
        if (message != null) {
            this.messages.add(message);
        }
    }

    /**
     * Ajoute des messages.
     * 
     * @param newMessages les messages (les null sont ignorés)
     */
    public void addMessages(final Collection<? extends Message> newMessages) {
        if (newMessages != null) {
            for (final Message message : newMessages) {
                addMessage(message);
            }
        }
    }

    /**
     * Ajoute tous les messages d'un rapport de règles.
     * 
     * @param ruleReport le rapport (ignoré s'il est null)
     */
    public void addRuleReport(final RuleReport ruleReport) {
        if (ruleReport != null) {
            // Every element is cast to RuleMessage. Any other type throws ClassCastException, and
            // the messages added before it stay added.
            for (final Iterator<?> iterator = ruleReport.getMessagesIterator(); iterator.hasNext();) {
                addMessage((RuleMessage) iterator.next());
            }
        }
    }

    // --------------------------------------------------------------- lecture

    /**
     * @return une copie de tous les messages, dans leur ordre d'arrivée
     */
    public List<Message> getAllMessages() {
        return getMessages(new AllMessagesFilter());
    }

    /**
     * @param filter le filtre des messages (null : tous les messages)
     * @return une copie des messages acceptés par le filtre, dans leur ordre d'arrivée
     */
    public List<Message> getMessages(final MessagesFilter filter) {
        final List<Message> result = new ArrayList<Message>();
        synchronized (this.messages) {
            for (final Message message : this.messages) {
                if (filter == null || filter.isAccepted(message)) {
                    result.add(message);
                }
            }
        }
        return result;
    }

    /**
     * @param filter le filtre des messages (null : tous les messages)
     * @param comparator l'ordre des messages (null : ordre d'arrivée), par exemple
     *            {@link fr.quanenix.agriculture.orion.message.comparator.DefaultMessagesComparator}
     * @return une copie triée des messages acceptés par le filtre
     */
    public List<Message> getMessages(final MessagesFilter filter, final Comparator<? super Message> comparator) {
        final List<Message> result = getMessages(filter);
        if (comparator != null) {
            // Collections.sort is stable, so messages that the comparator ranks equal keep their
            // arrival order. DefaultMessagesComparator ranks by kind only, so each kind stays in
            // arrival order.
            Collections.sort(result, comparator);
        }
        return result;
    }

    /**
     * @param severity la sévérité recherchée
     * @return une copie des messages de cette sévérité
     */
    public List<Message> getMessages(final MessageSeverity severity) {
        final List<Message> result = new ArrayList<Message>();
        synchronized (this.messages) {
            for (final Message message : this.messages) {
                // A null severity matches nothing, so the result is empty.
                if (severity != null && severity.equals(message.getSeverity())) {
                    result.add(message);
                }
            }
        }
        return result;
    }

    /**
     * @return une copie des messages de règles
     */
    public List<RuleMessage> getRuleMessages() {
        return cast(getMessages(new RuleMessagesFilter()), RuleMessage.class);
    }

    /**
     * @return une copie des messages internes
     */
    public List<InternalMessage> getInternalMessages() {
        return cast(getMessages(new InternalMessagesFilter()), InternalMessage.class);
    }

    /**
     * @return une copie des messages système
     */
    public List<SystemMessage> getSystemMessages() {
        return cast(getMessages(new SystemMessagesFilter()), SystemMessage.class);
    }

    private static <T extends Message> List<T> cast(final List<Message> source, final Class<T> type) {
        final List<T> result = new ArrayList<T>(source.size());
        for (final Message message : source) {
            // Throws ClassCastException if the filter accepted a message that is not of the given
            // type. This relies on each kind filter matching its class.
            result.add(type.cast(message));
        }
        return result;
    }

    /**
     * {@inheritDoc} Les messages sont rendus dans leur ordre d'arrivée (copie).
     */
    @Override
    public Iterator<Message> getMessages() {
        // The iterator runs over a copy. Messages added meanwhile are not seen, and remove()
        // affects only the copy.
        return getAllMessages().iterator();
    }

    /**
     * @param severity la sévérité recherchée
     * @return vrai si un message de cette sévérité est présent
     */
    public boolean contains(final MessageSeverity severity) {
        return !getMessages(severity).isEmpty();
    }

    /**
     * @return vrai si un message d'erreur (ou d'erreur fatale) est présent
     */
    public boolean containsErrors() {
        // Each contains call copies its matches separately under the lock. The two checks together
        // are not one atomic read.
        return contains(MessageSeverity.ERROR) || contains(MessageSeverity.FATAL);
    }

    /**
     * @return le nombre de messages
     */
    public int size() {
        return this.messages.size();
    }

    public boolean isEmpty() {
        return this.messages.isEmpty();
    }

    public boolean isNotEmpty() {
        return !isEmpty();
    }

    // ------------------------------------------------------------ nettoyage

    /**
     * Retire les messages acceptés par le filtre.
     * 
     * @param filter le filtre des messages à retirer (null : tous)
     */
    public void removeMessages(final MessagesFilter filter) {
        synchronized (this.messages) {
            for (final Iterator<Message> iterator = this.messages.iterator(); iterator.hasNext();) {
                final Message message = iterator.next();
                if (filter == null || filter.isAccepted(message)) {
                    // Removal goes through the iterator while holding the list's lock. Calling
                    // messages.remove inside this loop would throw
                    // ConcurrentModificationException.
                    iterator.remove();
                }
            }
        }
    }

    /** Retire un message. */
    public boolean removeMessage(final Message message) {
        // Removes only the first message equal to the argument.
        return this.messages.remove(message);
    }

    /** Retire les messages de règles. */
    public void clearRuleMessages() {
        removeMessages(new RuleMessagesFilter());
    }

    /** Retire les messages internes. */
    public void clearInternalMessages() {
        removeMessages(new InternalMessagesFilter());
    }

    /** Retire les messages système. */
    public void clearSystemMessages() {
        removeMessages(new SystemMessagesFilter());
    }

    /** Retire tous les messages sauf ceux acceptés par le filtre. */
    public void retainMessages(final MessagesFilter filter) {
        removeMessages(new InversedMessagesFilter(filter));
    }

    /** Retire tous les messages. */
    public void clear() {
        this.messages.clear();
    }

    @Override
    public String toString() {
        return "Messenger" + getAllMessages();
    }
}
