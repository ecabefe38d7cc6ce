package fr.quanenix.agriculture.orion.message.filter;

import fr.quanenix.agriculture.orion.message.RuleMessage;

/**
 * Rule messages messages filter.
 */
public class RuleMessagesFilter extends AbstractMessagesFilterDecorator {
    /**
     * Serial version UID.
     */
    private static final long serialVersionUID = 3833467305664394803L;

    /**
     * Default constructor.
     */
    public RuleMessagesFilter() {
        // Accepts RuleMessage and any subclass of it.
        super(new MessagesByTypeFilter(RuleMessage.class));
    }
}
