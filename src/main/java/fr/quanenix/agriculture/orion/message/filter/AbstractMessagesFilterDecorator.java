package fr.quanenix.agriculture.orion.message.filter;

import fr.quanenix.agriculture.orion.i18n.Messages;
import fr.quanenix.agriculture.orion.message.Message;
import fr.quanenix.agriculture.orion.message.MessagesFilter;

import java.io.Serializable;

/**
 * General filter common stuff. A message filter is only able to accept or
 * reject a message.
 */
public abstract class AbstractMessagesFilterDecorator implements MessagesFilter,
    Serializable {
    private MessagesFilter filter;

    /**
     * @param filterToDecorate The filter to decorate.
     */
    public AbstractMessagesFilterDecorator(
        final MessagesFilter filterToDecorate) {
        // Checked here so isAccepted never has to handle a missing wrapped filter, and a bad wrap
        // fails at construction instead of at the first message.
        if (filterToDecorate == null) {
            throw new NullPointerException(Messages.getMessage(
                    "message.filter.AbstractMessagesFilterDecorator.nullFilterException"));
        }

        this.filter = filterToDecorate;
    }

    /** {@inheritDoc} */
    @Override
    public boolean isAccepted(final Message message) {
        // Subclasses call this through super and change the result, so it must stay a plain
        // delegation.
        return filter.isAccepted(message);
    }
}
