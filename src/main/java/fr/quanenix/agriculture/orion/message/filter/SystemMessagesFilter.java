/*
 * Filter that accepts only messages whose class is SystemMessage or a subtype of it, by delegating
 * each check to a type filter fixed at construction.
 */
package fr.quanenix.agriculture.orion.message.filter;

import fr.quanenix.agriculture.orion.message.SystemMessage;

/**
 * System messages messages filter.
 */
public class SystemMessagesFilter extends AbstractMessagesFilterDecorator {
    /**
     * Serial version UID.
     */
    private static final long serialVersionUID = 3257569494674389048L;

    /**
     * Default constructor.
     */
    public SystemMessagesFilter() {
        super(new MessagesByTypeFilter(SystemMessage.class));
    }
}
