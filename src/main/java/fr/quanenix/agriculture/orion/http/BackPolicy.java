package fr.quanenix.agriculture.orion.http;

import fr.quanenix.agriculture.orion.Action;

/**
 * Politique du bouton "précédent" (et "recharger") du navigateur : dit si une action soumise depuis une page peut être
 * traitée, selon que la page est synchronisée ou non avec le contexte de navigation (voir
 * {@link RequestHandler#processRequest}).
 */
public interface BackPolicy {

    /**
     * @param action l'action soumise
     * @return vrai si l'action peut être traitée par le gestionnaire de flux de navigation.
     */
    boolean canProcessAction(Action action);

}
