package fr.quanenix.agriculture.orion.security.authorization.dao;

import fr.quanenix.agriculture.orion.Context;
import fr.quanenix.agriculture.orion.OrionRuntimeException;
import fr.quanenix.agriculture.orion.context.ApplicationSession;
import fr.quanenix.agriculture.orion.persistence.PersistenceException;
import fr.quanenix.agriculture.orion.persistence.PersistenceService;
import fr.quanenix.agriculture.orion.security.authentication.OrionCredentials;
import fr.quanenix.agriculture.orion.security.authentication.spi.RoleForPrincipal;
import fr.quanenix.agriculture.orion.security.authorization.Permission;
import fr.quanenix.agriculture.orion.security.authorization.Role;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Accès aux rôles des utilisateurs, à travers le service de persistance de la sécurité
 * ({@link #SECURITY_PERSISTENCE_SERVICE_NAME}) de la session courante, ou celui donné.
 */
public class RoleDAO {

    /** Nom du service de persistance du modèle de sécurité. */
    public static final String SECURITY_PERSISTENCE_SERVICE_NAME =
        "fr.quanenix.agriculture.orion.factory.SecurityPersistenceServiceFactory";

    /** Requête des rôles d'un utilisateur dans une application. */
    private static final String ROLES_FOR_PRINCIPAL_QUERY = "from " + RoleForPrincipal.class.getName()
        + " rfp where rfp.credentials.id = :credentialsId and rfp.role.application.name = :applicationName";

    /** Requête des permissions de noms donnés, accordées ou non. */
    private static final String PERMISSIONS_NAMED_QUERY = "from " + Permission.class.getName()
        + " p where p.name in (:names)";

    /** Requête d'un rôle par son nom. */
    private static final String ROLE_NAMED_QUERY = "from " + Role.class.getName() + " r where r.name = :name";

    /** Service de persistance donné, sinon celui de la session courante. */
    private final PersistenceService persistenceService;

    /**
     * DAO sur le service de persistance de la sécurité de la session courante.
     */
    public RoleDAO() {
        // With no explicit service, the security persistence service is looked up from the current
        // session on every call, not once here.
        this(null);
    }

    /**
     * @param persistenceService le service de persistance du modèle de sécurité
     */
    public RoleDAO(PersistenceService persistenceService) {
        this.persistenceService = persistenceService;
    }

    /**
     * Cherche les rôles attribués à un utilisateur dans une application.
     *
     * @param orionCredentials l'utilisateur
     * @param applicationName le nom de l'application
     * @return les attributions de rôle, vide si l'utilisateur n'est pas enregistré
     * @throws PersistenceException si la recherche échoue
     */
    @SuppressWarnings("unchecked")
    public Collection<RoleForPrincipal> findRolesForPrincipal(OrionCredentials orionCredentials, String applicationName)
            throws PersistenceException {
        // Null credentials, or credentials with no identifier, give an empty immutable list
        // without running a query. Callers must not add to it.
        if (orionCredentials == null || orionCredentials.getIdentifier() == null) {
            return Collections.emptyList();
        }
        Map<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("credentialsId", orionCredentials.getIdentifier());
        parameters.put("applicationName", applicationName);
        Collection<RoleForPrincipal> found = getPersistenceService().find(ROLES_FOR_PRINCIPAL_QUERY, parameters, false);
        // A null result from find becomes a new, mutable empty list.
        return found == null ? new ArrayList<RoleForPrincipal>() : found;
    }

    /**
     * Cherche les permissions du modèle de sécurité qui portent l'un des noms donnés, qu'un rôle les
     * accorde ou non.
     *
     * @param names les noms des permissions
     * @return les permissions
     * @throws PersistenceException si la recherche échoue
     */
    @SuppressWarnings("unchecked")
    public Collection<Permission> findPermissions(Collection<String> names) throws PersistenceException {
        Map<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("names", names);
        PersistenceService service = getPersistenceService();
        // The current limit is saved and raised so that no matching permission is cut off. The
        // finally block restores it even if find throws, so the shared service keeps its limit for
        // other queries.
        int maxResults = service.getMaxResults();
        // toutes les permissions, pas seulement les premières
        service.setMaxResults(Integer.MAX_VALUE);
        try {
            Collection<Permission> found = service.find(PERMISSIONS_NAMED_QUERY, parameters, false);
            return found == null ? new ArrayList<Permission>() : found;
        } finally {
            service.setMaxResults(maxResults);
        }
    }

    /**
     * @param name le nom d'un rôle
     * @return le premier rôle de ce nom, null s'il n'y en a pas
     * @throws PersistenceException si la recherche échoue
     */
    public Role findRole(String name) throws PersistenceException {
        // When several roles share a name, the first one returned is used. The query sets no
        // order, so which one is not fixed.
        Collection<?> found = getPersistenceService().find(ROLE_NAMED_QUERY, Collections.singletonMap("name", name),
            false);
        return found == null || found.isEmpty() ? null : (Role) found.iterator().next();
    }

    /**
     * @return le service de persistance du modèle de sécurité
     */
    protected PersistenceService getPersistenceService() {
        // An explicit service always wins. Otherwise a missing context, session or security
        // service raises OrionRuntimeException instead of returning null.
        if (persistenceService != null) {
            return persistenceService;
        }
        Context context = Context.getCurrentContext();
        ApplicationSession applicationSession = context == null ? null : context.getApplicationSession();
        PersistenceService service = applicationSession == null ? null
            : applicationSession.getPersistenceService(SECURITY_PERSISTENCE_SERVICE_NAME);
        if (service == null) {
            throw new OrionRuntimeException("Aucun service de persistance " + SECURITY_PERSISTENCE_SERVICE_NAME
                + " dans la session courante");
        }
        return service;
    }
}
