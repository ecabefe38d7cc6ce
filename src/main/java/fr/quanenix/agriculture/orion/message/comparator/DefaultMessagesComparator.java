/*
 * Orders messages for display by kind: system messages come first, then internal messages, then
 * rule messages, then any other Message. Two messages of the same rank compare as 0. Both
 * arguments must implement Message, or a ClassCastException with a localized text and the class
 * name is thrown. Kinds are tested from system down to rule, so a message that matches several
 * kinds takes the earliest rank.
 */
package fr.quanenix.agriculture.orion.message.comparator;

import fr.quanenix.agriculture.orion.i18n.Messages;
import fr.quanenix.agriculture.orion.message.InternalMessage;
import fr.quanenix.agriculture.orion.message.Message;
import fr.quanenix.agriculture.orion.message.RuleMessage;
import fr.quanenix.agriculture.orion.message.SystemMessage;

import java.io.Serializable;
import java.util.Comparator;

/**
 * Default message comparator. Definition of the order of display into the
 * screen.
 */
public class DefaultMessagesComparator implements Comparator, Serializable {
    /**
     * Serial version UID.
     */
    private static final long serialVersionUID = 3691043166455085111L;

    /** {@inheritDoc} */
    @Override
    public int compare(final Object message1, final Object message2) {
        int compare;

        // A null argument fails this test, and the getClass call below then raises
        // NullPointerException instead.
        if (!(message1 instanceof Message)) {
            throw new ClassCastException(Messages.getMessage(
                    "message.comparator.DefaultMessagesComparator.unvalidMessageType") + //$NON-NLS-1$
                    message1.getClass().getName() + "."); //$NON-NLS-1$
        } else {
            if (!(message2 instanceof Message)) {
                throw new ClassCastException(Messages.getMessage(
                        "message.comparator.DefaultMessagesComparator.unvalidMessageType") + //$NON-NLS-1$
                        message2.getClass().getName() + "."); //$NON-NLS-1$
            } else {
                // Example: a system message compared with a rule message gives -1, so the system
                // message sorts first; swapping the arguments gives 1.
                if (message1 instanceof SystemMessage) {
                    compare = (message2 instanceof SystemMessage) ? 0 : -1;
                } else if (message2 instanceof SystemMessage) {
                    compare = 1;
                } else {
                    if (message1 instanceof InternalMessage) {
                        compare = (message2 instanceof InternalMessage) ? 0 : -1;
                    } else if (message2 instanceof InternalMessage) {
                        compare = 1;
                    } else {
                        if (message1 instanceof RuleMessage) {
                            compare = (message2 instanceof RuleMessage) ? 0 : -1;
                        } else if (message2 instanceof RuleMessage) {
                            compare = 1;
                        } else {
                            // Neither message is a system, internal or rule message, so both share
                            // the last rank.
                            compare = 0;
                        }
                    }
                }
            }
        }

        return compare;
    }

    /** {@inheritDoc} */
    @Override
    public boolean equals(final Object object) {
        // A null argument raises NullPointerException rather than returning false.
        if (object == null) {
            throw new NullPointerException();
        }

        // Equality depends only on the exact class, because the comparator holds no state; a
        // subclass instance is not equal.
        return getClass().equals(object.getClass());
    }
}
