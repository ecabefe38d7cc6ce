package fr.quanenix.agriculture.orion.view.faces.standard.component.action.confirmation;

import fr.quanenix.agriculture.orion.Action;
import fr.quanenix.agriculture.orion.navigation.ConfirmationHandler;
import fr.quanenix.agriculture.orion.navigation.confirmation.PageConfirmationHandler;
import fr.quanenix.agriculture.orion.view.faces.standard.component.action.ConfirmationComponent;

import javax.faces.component.FacesComponent;

/**
 * 
 * Composant de confirmation vers une page spécifique.
 * 
 */
@FacesComponent(value = "orion.component.PageConfirmation")
public class PageConfirmationComponent extends ConfirmationComponent {

    /**
     * Liste des attributs du composant.
     */
    protected static enum PropertyKeys {
        /**
         * Nom de la page vers laquelle on redirige l'utilisateur s'il confirme.
         */
        outcome;
    }

    public String getOutcome() {
        return (String) this.getStateHelper().eval(PropertyKeys.outcome);

    }

    public void setOutcome(final String outcome) {
        this.getStateHelper().put(PropertyKeys.outcome, outcome);
    }

    /**
     * Renseigne le PageConfirmationHandler de l'action avec la page de confirmation.
     * @param action action sur laquelle on applique le PageConfirmationHandler
     */
    @Override
    public void initializeConfirmationHandler(final Action action) {
        ConfirmationHandler confirmationHandler = action.getConfirmationHandler();
        // A missing handler, or one of another type, is replaced by a new handler built with the
        // current outcome, which may be null.
        if (!(confirmationHandler instanceof PageConfirmationHandler)) {
            confirmationHandler = new PageConfirmationHandler(getOutcome());
            action.setConfirmationHandler(confirmationHandler);
        }
        // At this point the handler is always a PageConfirmationHandler, either found or just
        // created. A null outcome keeps the outcome the existing handler already had.
        if (this.getOutcome() != null) {
            final PageConfirmationHandler pageConfirmationHandler = (PageConfirmationHandler) confirmationHandler;
            pageConfirmationHandler.setOutcome(this.getOutcome());
        }
    }

}
