package fr.quanenix.agriculture.orion.context;

import fr.quanenix.agriculture.orion.security.authorization.Role;

import java.security.Principal;
import java.util.Collection;

/**
 * Fournit les rôles d'un utilisateur authentifié, lus par le {@link SecurityContext} à la connexion (voir
 * {@code LoginAction}). Le noyau peut en déclarer un sous le nom de cette interface.
 */
public interface RoleProvider {

    /**
     * @param principal l'utilisateur authentifié
     * @return ses rôles (jamais null)
     * @throws Exception si les rôles ne peuvent pas être lus
     */
    Collection<Role> getRoles(Principal principal) throws Exception;

}
