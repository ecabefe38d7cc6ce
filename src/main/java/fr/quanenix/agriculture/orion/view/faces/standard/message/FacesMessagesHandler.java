/*
 * Collects the messages queued in the current JSF context and wraps each in a FacesMessageAdapter,
 * so getMessages returns ORION messages; getContext supplies the context and can be overridden,
 * and a missing context or empty queue gives an empty iterator.
 */
package fr.quanenix.agriculture.orion.view.faces.standard.message;

import fr.quanenix.agriculture.orion.message.MessagesHandler;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.faces.application.FacesMessage;
import javax.faces.context.FacesContext;

/**
 * Adapter; exports all JSF messages
 * 
 */
public class FacesMessagesHandler implements MessagesHandler {

    // ------------ Methodes de l'interface MessagesHandler --------------------

    /**
     * {@inheritDoc}
     */
    public Iterator getMessages() {

        // A null context gives an empty iterator rather than failing on getMessages.
        if (this.getContext() == null) {
            return Collections.EMPTY_LIST.iterator();
        }

        final Iterator facesMessagesIterator = this.getContext().getMessages();

        if (!facesMessagesIterator.hasNext()) {
            return Collections.EMPTY_LIST.iterator();
        }

        final List messagesList = new LinkedList();

        while (facesMessagesIterator.hasNext()) {

            // Each element is cast to FacesMessage and copied into the list as an adapter, so the
            // returned iterator no longer reads from the JSF one.
            final FacesMessage facesMessage = (FacesMessage) facesMessagesIterator.next();
            messagesList.add(new FacesMessageAdapter(facesMessage));
        }

        return messagesList.iterator();
    }

    /**
     * Retourne le contexte JSF courant
     * 
     * @return Contexte JSF courant
     */
    protected FacesContext getContext() {
        return FacesContext.getCurrentInstance();
    }

}
