package fr.quanenix.agriculture.orion.view.faces.standard.message;

import fr.quanenix.agriculture.orion.message.AbstractMessage;
import fr.quanenix.agriculture.orion.message.MessageSeverity;

import javax.faces.application.FacesMessage;

/**
 * Adapter; converts a JSF message into an ORION one
 * 
 */
public class FacesMessageAdapter extends AbstractMessage {

    // ------------ Methodes protegees -----------------------------------------

    /**
     * Convertit une severite JSF en severite ORION
     * 
     * @param facesSeverity
     *            Severite JSF
     * @return severite ORION
     */
    protected static MessageSeverity convertSeverity(final FacesMessage.Severity facesSeverity) {

        // A null severity is safe here: each constant is compared with equals, which returns false
        // for null.
        if (FacesMessage.SEVERITY_FATAL.equals(facesSeverity)) {
            return MessageSeverity.FATAL;
        }

        if (FacesMessage.SEVERITY_INFO.equals(facesSeverity)) {
            return MessageSeverity.INFO;
        }

        if (FacesMessage.SEVERITY_WARN.equals(facesSeverity)) {
            return MessageSeverity.WARN;
        }

        // Every other value falls through to ERROR, including SEVERITY_ERROR, null and any
        // unrecognised severity.
        return MessageSeverity.ERROR;
    }

    // ------------ Constructeur -----------------------------------------------

    /**
     * Constructeur ; convertit un message JSF en message ORION
     * 
     * @param message
     *            Message JSF
     */
    public FacesMessageAdapter(final FacesMessage message) {

        // Only the summary is carried over; the JSF detail text is dropped. A null message throws
        // here.
        super(message.getSummary(), FacesMessageAdapter.convertSeverity(message.getSeverity()));
    }

}
