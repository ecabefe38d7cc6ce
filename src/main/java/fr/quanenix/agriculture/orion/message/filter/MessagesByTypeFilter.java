package fr.quanenix.agriculture.orion.message.filter;

import fr.quanenix.agriculture.orion.i18n.Messages;
import fr.quanenix.agriculture.orion.message.Message;

/**
 * Filter messages by a specified type.
 */
public class MessagesByTypeFilter extends AbstractMessagesFilter {
    /**
     * Serial version UID.
     */
    private static final long serialVersionUID = 3978708380745740343L;
    private Class type;

    /**
     * @param messageType The message type to filter.
     */
    public MessagesByTypeFilter(final Class messageType) {
        // Only Message or its subtypes are allowed. A null type throws NullPointerException from
        // isAssignableFrom before this check can give its message.
        if (!Message.class.isAssignableFrom(messageType)) {
            throw new ClassCastException(Messages.getMessage(
                    "message.filter.MessagesByTypeFilter.unvalidTypeMessage") +
                messageType + "."); //$NON-NLS-1$
        }

        this.type = messageType;
    }

    /** {@inheritDoc} */
    @Override
    public boolean isAccepted(final Message message) {
        // Accepts the type and all of its subclasses. A null message throws NullPointerException
        // from getClass.
        return getType().isAssignableFrom(message.getClass());
    }

    /**
     * Getter of type.
     *
     * @return Returns the type.
     */
    protected Class getType() {
        return type;
    }
}
