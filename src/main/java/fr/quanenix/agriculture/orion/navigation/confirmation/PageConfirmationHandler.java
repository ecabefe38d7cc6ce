package fr.quanenix.agriculture.orion.navigation.confirmation;

import fr.quanenix.agriculture.orion.navigation.ConfirmationHandler;

/**
 * Déclarer un objet de type ConfirmationHandler permet de forcer l'utilisateur à confirmer une opération avant d'être redirigé
 * vers une page de l'application.
 */
public class PageConfirmationHandler extends ConfirmationHandler {

    /**
     * A null outcome falls back to "ConfirmationAction", so the handler always has an outcome to
     * set.
     */
    public PageConfirmationHandler(String outcome) {
        setChangingNavigationFlow(true);
        if (outcome == null) {
            outcome = "ConfirmationAction";
        }
        setOutcome(outcome);
    }

}
