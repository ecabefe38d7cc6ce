package fr.quanenix.agriculture.orion.navigation.confirmation;

import fr.quanenix.agriculture.orion.navigation.WarningHandler;

/**
 * Déclarer un objet de type WarningHandler permet de forcer l'utilisateur à confirmer une opération ayant des conséquences
 * importantes sur le système avant d'être redirigé
 * vers une page de l'application.
 */
public class PageWarningHandler extends WarningHandler {

    public PageWarningHandler(String outcome) {
        // A null outcome falls back to "ConfirmationActionWithWarnings"; any other value is used
        // as given.
        if (outcome == null) {
            outcome = "ConfirmationActionWithWarnings";
        }
        setOutcome(outcome);
    }

}
