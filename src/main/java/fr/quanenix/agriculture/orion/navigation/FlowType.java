package fr.quanenix.agriculture.orion.navigation;

/**
 * Effet d'une action sur le flux de navigation, appliqué par le {@link NavigationFlowManager} après l'exécution de
 * l'action.
 */
public enum FlowType {

    /**
     * L'action reste dans le flux courant : sa transition, si elle en crée une et sélectionne une vue, est empilée sur
     * la pile de transitions du contexte de navigation. C'est le type par défaut des actions.
     */
    CONTINUE_FLOW,

    /**
     * L'action démarre un nouveau flux (menu, page d'accueil, connexion) : la pile de transitions est vidée avant
     * d'empiler la transition de l'action.
     */
    START_FLOW,

    /**
     * L'action termine le flux (déconnexion) : la pile de transitions est vidée et aucune transition n'est empilée.
     */
    EXIT_FLOW,

    /**
     * L'action démarre un sous-flux soumis aux avertissements (enregistrer et nouveau, enregistrer et suivant) : elle
     * est exécutée dans le flux courant et, si elle laisse des avertissements à confirmer dans le contexte de
     * validation, l'utilisateur passe par la page de son {@link WarningHandler} (sous-flux empilé sur la pile de
     * transitions) avant qu'elle ne soit exécutée de nouveau, sans vérification des avertissements.
     */
    START_WARNING_SUBFLOW

}
