/*
 * Grants every authorization request: each of the four AuthorizationPolicy entry points hands its
 * resource and permission to one private helper, which logs them at debug level and returns true.
 * No state is kept, so the result never depends on session, role or call order.
 */
package fr.quanenix.agriculture.orion.security.authorization;

import fr.quanenix.agriculture.orion.Action;
import fr.quanenix.agriculture.orion.business.PersistentEntity;
import fr.quanenix.agriculture.orion.view.Disableable;
import fr.quanenix.agriculture.orion.view.Renderable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Politique d'une application sans contrôle d'accès : toute permission est accordée.
 * Chaque décision est tracée au niveau debug.
 */
public class PermitAllAuthorizationPolicy implements AuthorizationPolicy {

    private static final Logger LOGGER = LoggerFactory.getLogger(PermitAllAuthorizationPolicy.class);

    @Override
    public boolean authorizeResource(Action action, Permission permission) {
        return grant(action, permission);
    }

    @Override
    public boolean authorizeResource(PersistentEntity persistentEntity, Permission permission) {
        return grant(persistentEntity, permission);
    }

    @Override
    public boolean authorizeResource(Renderable renderable, Permission permission) {
        return grant(renderable, permission);
    }

    @Override
    public boolean authorizeUI(Disableable disableable, Permission permission) {
        return grant(disableable, permission);
    }

    /**
     * Shared by every entry point; a null permission, which authorizeUI may receive, is simply
     * logged as null.
     */
    private boolean grant(Object resource, Permission permission) {
        LOGGER.debug("Permission {} accordée sur {}", permission, resource);
        // Because no exception is ever thrown, actions and persistence operations always proceed,
        // and true keeps every component displayed and enabled.
        return true;
    }
}
