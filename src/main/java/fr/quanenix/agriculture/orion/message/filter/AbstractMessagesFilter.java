package fr.quanenix.agriculture.orion.message.filter;

import fr.quanenix.agriculture.orion.message.MessagesFilter;

import java.io.Serializable;

/**
 * Abstract filter common stuff. A filter is only able to accept or reject a
 * message.
 */
public abstract class AbstractMessagesFilter implements MessagesFilter,
    Serializable {
}
