package fr.quanenix.agriculture.orion.message.filter;

import fr.quanenix.agriculture.orion.message.Message;
import fr.quanenix.agriculture.orion.message.MessagesFilter;

/**
 * Filter that keeps everything except what filtered by an other filter.
 */
public class InversedMessagesFilter extends AbstractMessagesFilterDecorator {
    /**
     * Serial version UID.
     */
    private static final long serialVersionUID = 3978702883271095090L;

    /**
     * Constructor.
     *
     * @param messagesFilter The messages filter.
     */
    public InversedMessagesFilter(final MessagesFilter messagesFilter) {
        super(messagesFilter);
    }

    /** {@inheritDoc} */
    @Override
    public boolean isAccepted(final Message message) {
        // Accepts exactly what the wrapped filter rejects. For example, wrapping AllMessagesFilter
        // rejects every message.
        return !super.isAccepted(message);
    }
}
