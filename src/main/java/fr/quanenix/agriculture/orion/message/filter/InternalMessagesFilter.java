/*
 * Filter that accepts only messages whose class is InternalMessage or a subtype of it, by
 * delegating each check to a type filter built in the constructor.
 */
package fr.quanenix.agriculture.orion.message.filter;

import fr.quanenix.agriculture.orion.message.InternalMessage;

import java.io.Serializable;

/**
 * Internal messages filter.
 */
public class InternalMessagesFilter extends AbstractMessagesFilterDecorator
    implements Serializable {
    /**
     * Serial version UID.
     */
    private static final long serialVersionUID = 3257006553411432504L;

    /**
     * Default constructor.
     */
    public InternalMessagesFilter() {
        super(new MessagesByTypeFilter(InternalMessage.class));
    }
}
