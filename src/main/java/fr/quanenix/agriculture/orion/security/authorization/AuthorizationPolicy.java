package fr.quanenix.agriculture.orion.security.authorization;

import fr.quanenix.agriculture.orion.Action;
import fr.quanenix.agriculture.orion.business.PersistentEntity;
import fr.quanenix.agriculture.orion.view.Disableable;
import fr.quanenix.agriculture.orion.view.Renderable;

/**
 * Politique d'autorisation consultée par les aspects d'autorisation
 * (security.authorization.aop) à travers l'{@link AuthorizationManager}.
 * <p>
 * Les aspects des actions et de la persistance ignorent la valeur rendue : une politique qui
 * refuse l'exécution d'une action ou une opération de persistance le fait en levant une
 * exception non vérifiée (par exemple une {@link SecurityException}), qui interrompt
 * l'opération. Pour les composants, la valeur rendue décide de l'affichage ou de l'activation.
 */
public interface AuthorizationPolicy {

    /**
     * Autorise l'exécution d'une action.
     *
     * @param action l'action
     * @param permission la permission demandée ("execute")
     * @return true si la permission est accordée
     */
    boolean authorizeResource(Action action, Permission permission);

    /**
     * Autorise une opération de persistance sur une entité.
     *
     * @param persistentEntity l'entité
     * @param permission la permission demandée ("create", "update" ou "delete")
     * @return true si la permission est accordée
     */
    boolean authorizeResource(PersistentEntity persistentEntity, Permission permission);

    /**
     * Autorise l'affichage d'un composant.
     *
     * @param renderable le composant
     * @param permission la permission demandée ("rendered")
     * @return true si le composant peut être affiché
     */
    boolean authorizeResource(Renderable renderable, Permission permission);

    /**
     * Autorise l'activation (la saisie) d'un composant désactivable.
     *
     * @param disableable le composant
     * @param permission la permission demandée, ou null pour la permission d'activation par défaut
     * @return true si le composant peut être actif
     */
    boolean authorizeUI(Disableable disableable, Permission permission);
}
