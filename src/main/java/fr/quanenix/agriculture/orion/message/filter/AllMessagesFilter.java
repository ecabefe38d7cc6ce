/*
 * Filter whose isAccepted returns true for every message, null included, because it never reads
 * its argument.
 */
package fr.quanenix.agriculture.orion.message.filter;

import fr.quanenix.agriculture.orion.message.Message;

/**
 * Accept all messages filter.
 */
public class AllMessagesFilter extends AbstractMessagesFilter {
    /**
     * Serial version UID.
     */
    private static final long serialVersionUID = 3904958646969774132L;

    /** {@inheritDoc} */
    @Override
    public boolean isAccepted(final Message message) {
        boolean isAccepted;

        isAccepted = true;

        return isAccepted;
    }
}
