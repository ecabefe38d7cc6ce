package fr.quanenix.agriculture.orion.view.faces.standard.component.action.confirmation;

import fr.quanenix.agriculture.orion.Action;
import fr.quanenix.agriculture.orion.i18n.Messages;
import fr.quanenix.agriculture.orion.navigation.ConfirmationHandler;
import fr.quanenix.agriculture.orion.navigation.confirmation.JavascriptConfirmationHandler;
import fr.quanenix.agriculture.orion.view.faces.standard.component.action.ConfirmationComponent;

import javax.faces.component.FacesComponent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Composant pour afficher une confirmation JavaScript.
 * 
 */
@FacesComponent(value = "orion.component.JavascriptConfirmation")
public class JavascriptConfirmationComponent extends ConfirmationComponent {

    /**
     * Liste des attributs de la classe.
     */
    protected static enum PropertyKeys {
        /**
         * Message à afficher.
         */
        message;
    }

    /**
     * Logger.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(JavascriptConfirmationComponent.class);

    /**
     * Suffixe ajouté à l'id d'un composant de confirmation pour créer automatiquement l'id de la commande.
     */
    public static final String COMMAND_COMPONENT_ID_SUFFIX = "-act-wrp-cmd";

    public String getMessage() {
        return (String) this.getStateHelper().eval(PropertyKeys.message);

    }

    public void setMessage(final String message) {
        this.getStateHelper().put(PropertyKeys.message, message);
    }

    /**
     * Renseigne le JavascriptConfirmationHandler de l'action avec le message de confirmation.
     * @param action action sur laquelle on applique le JavascriptConfirmationHandler
     */
    @Override
    public void initializeConfirmationHandler(final Action action) {
        // Without a message, the default text from the message bundle is stored in the component
        // state. Later calls and the handler then read that text.
        if (this.getMessage() == null) {
            setMessage(Messages.getMessage("view.faces.taglib.action.confirmation.JavascriptConfirmation.message"));
        }
        ConfirmationHandler confirmationHandler = action.getConfirmationHandler();
        // An existing JavascriptConfirmationHandler is kept and only its message is updated. A
        // missing handler, or one of another type, is replaced.
        if (!(confirmationHandler instanceof JavascriptConfirmationHandler)) {
            confirmationHandler = new JavascriptConfirmationHandler(getMessage());
            action.setConfirmationHandler(confirmationHandler);
        } else {
            final JavascriptConfirmationHandler javascriptConfirmationHandler = (JavascriptConfirmationHandler) confirmationHandler;
            javascriptConfirmationHandler.setMessage(getMessage());
        }
    }

}
