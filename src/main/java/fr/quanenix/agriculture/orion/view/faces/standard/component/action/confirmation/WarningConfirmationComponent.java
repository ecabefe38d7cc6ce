package fr.quanenix.agriculture.orion.view.faces.standard.component.action.confirmation;

import fr.quanenix.agriculture.orion.Action;
import fr.quanenix.agriculture.orion.navigation.WarningHandler;
import fr.quanenix.agriculture.orion.navigation.confirmation.PageWarningHandler;
import fr.quanenix.agriculture.orion.view.faces.standard.component.action.ConfirmationComponent;

import javax.faces.component.FacesComponent;

/**
 * 
 * Composant de avertissement vers une page spécifique.
 * 
 */
@FacesComponent(value = "orion.component.WarningConfirmation")
public class WarningConfirmationComponent extends ConfirmationComponent {

    /**
     * 
     * Attributs du composant.
     *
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
     * Renseigne le PageWarningHandler de l'action avec la page d'avertissement.
     * @param action action sur laquelle on applique le PageWarningHandler
     */
    @Override
    public void initializeConfirmationHandler(final Action action) {
        // This sets the warning handler of the Action, not its confirmation handler. A missing
        // handler, or one of another type, is replaced.
        WarningHandler warningHandler = action.getWarningHandler();
        if (!(warningHandler instanceof PageWarningHandler)) {
            warningHandler = new PageWarningHandler(getOutcome());
            action.setWarningHandler(warningHandler);
        }
        // The handler is always a PageWarningHandler here. A null outcome leaves the outcome of an
        // existing handler unchanged.
        if (this.getOutcome() != null) {
            final PageWarningHandler pageWarningHandler = (PageWarningHandler) warningHandler;
            pageWarningHandler.setOutcome(this.getOutcome());
        }
    }

}
