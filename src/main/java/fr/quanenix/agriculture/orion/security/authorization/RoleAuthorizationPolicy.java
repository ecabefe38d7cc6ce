package fr.quanenix.agriculture.orion.security.authorization;

import fr.quanenix.agriculture.orion.Action;
import fr.quanenix.agriculture.orion.Context;
import fr.quanenix.agriculture.orion.OrionRuntimeException;
import fr.quanenix.agriculture.orion.action.AbstractAction;
import fr.quanenix.agriculture.orion.action.security.authentication.LoginAction;
import fr.quanenix.agriculture.orion.action.security.authentication.LogoutAction;
import fr.quanenix.agriculture.orion.business.PersistentEntity;
import fr.quanenix.agriculture.orion.context.ApplicationSession;
import fr.quanenix.agriculture.orion.helper.ClassHelper;
import fr.quanenix.agriculture.orion.i18n.Messages;
import fr.quanenix.agriculture.orion.persistence.PersistenceException;
import fr.quanenix.agriculture.orion.security.authorization.dao.RoleDAO;
import fr.quanenix.agriculture.orion.view.Disableable;
import fr.quanenix.agriculture.orion.view.Renderable;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Politique d'autorisation par les permissions du rôle courant (celui du contexte de sécurité de la
 * session courante), à configurer par l'application qui connecte ses utilisateurs.
 * <p>
 * Une permission accordée ({@link Role#getAllPermissions()}) couvre la permission demandée si elle
 * porte son nom (ou {@link Permission#ANY}) et nomme la ressource (ou {@link Permission#ANY}) :
 * <ul>
 * <li>une action s'exécute ("execute") si le rôle le permet sur son identifiant ou sur sa classe,
 * sinon elle est refusée par une {@link OrionRuntimeException} portant le message à l'utilisateur ;
 * les actions des ressources publiques ({@link #setPublicResources(Collection)}, par défaut la
 * connexion et la déconnexion) s'exécutent pour tous, connectés ou non ;</li>
 * <li>une opération de persistance ("create", "update", "delete") est permise sur la classe de
 * l'entité, sinon refusée de même ;</li>
 * <li>un composant n'est soumis au rôle ("rendered" pour l'affichage, "enabled" pour la saisie) que
 * s'il est protégé, c'est-à-dire nommé (identifiant ou classe) par une permission de ce nom du
 * modèle de sécurité, accordée ou non : un composant protégé que le rôle ne permet pas est masqué
 * (ou désactivé) et verrouillé. Tous les éléments d'une page étant des composants, les autres
 * restent affichés. Les composants protégés sont lus une fois par le service de persistance de la
 * sécurité de la session ({@link RoleDAO}) ; {@link #reload()} les fait relire.</li>
 * </ul>
 * Sans utilisateur connecté, le rôle des visiteurs ({@link #setGuestRoleName(String)}) s'applique s'il est
 * nommé ; sans rôle, seules les ressources publiques sont permises.
 */
public class RoleAuthorizationPolicy implements AuthorizationPolicy {

    private static final Logger LOGGER = LoggerFactory.getLogger(RoleAuthorizationPolicy.class);

    /** Permission d'activation d'un composant, demandée quand l'aspect n'en donne pas. */
    public static final String ENABLED_PERMISSION = "enabled";

    /** Permission d'affichage d'un composant. */
    public static final String RENDERED_PERMISSION = "rendered";

    /** Ressources permises à tous. */
    private Set<String> publicResources =
        new HashSet<String>(Arrays.asList(LoginAction.class.getName(), LogoutAction.class.getName()));

    /** Ressources protégées, par nom de permission de composant ; null tant qu'elles ne sont pas lues. */
    private volatile Map<String, Set<String>> protectedComponents;

    /** Nom du rôle des visiteurs non connectés, null si aucun. */
    private String guestRoleName;

    /** Rôle des visiteurs, lu une fois. */
    private volatile Role guestRole;

    // ------------------------------------------------------------------ AuthorizationPolicy

    /**
     * @throws OrionRuntimeException si le rôle courant ne permet pas l'action
     */
    @Override
    public boolean authorizeResource(Action action, Permission permission) {
        // Example: id "save" on x.SaveAction gives ["save", "x.SaveAction"]; without an id only
        // the class name is checked.
        List<String> resources = names(action.getId(), action.getClass());
        if (isGranted(permission, resources)) {
            return true;
        }
        // The message shows the action label when there is one; otherwise it shows the first name,
        // which is the id if present, else the class name.
        String label = action instanceof AbstractAction ? ((AbstractAction) action).getLabel() : null;
        throw refused(Messages.getMessage("security.authorization.RoleAuthorizationPolicy.actionRefused",
            new Object[] { label != null ? label : resources.get(0) }), permission, resources);
    }

    /**
     * @throws OrionRuntimeException si le rôle courant ne permet pas l'opération sur la classe de l'entité
     */
    @Override
    public boolean authorizeResource(PersistentEntity persistentEntity, Permission permission) {
        // Entities are checked by class name only; an instance id is never a resource.
        Class<?> entityClass = ClassHelper.getRealClass(persistentEntity.getClass());
        List<String> resources = names(null, entityClass);
        if (isGranted(permission, resources)) {
            return true;
        }
        throw refused(Messages.getMessage("security.authorization.RoleAuthorizationPolicy.persistenceRefused",
            new Object[] { permission.getName(), entityClass.getSimpleName() }), permission, resources);
    }

    /**
     * Masque et verrouille le composant protégé que le rôle courant ne permet pas d'afficher.
     */
    @Override
    public boolean authorizeResource(Renderable renderable, Permission permission) {
        // A null permission is taken as "rendered". A component that is not protected is always
        // granted.
        if (authorizeComponent(renderable, permission == null ? RENDERED_PERMISSION : permission.getName())) {
            return true;
        }
        // Unlocked, hidden, then locked again, so the hidden state is applied whatever the lock
        // was before and the component stays locked afterwards.
        renderable.setRenderedLocked(false);
        renderable.setRendered(false);
        renderable.setRenderedLocked(true);
        return false;
    }

    /**
     * Désactive et verrouille le composant protégé que le rôle courant ne permet pas d'activer.
     */
    @Override
    public boolean authorizeUI(Disableable disableable, Permission permission) {
        // A null permission is taken as "enabled". Protection for "enabled" is looked up apart
        // from protection for "rendered".
        if (authorizeComponent(disableable, permission == null ? ENABLED_PERMISSION : permission.getName())) {
            return true;
        }
        // Same unlock, change and relock sequence as for rendering, here applied to the disabled
        // state.
        disableable.setDisabledLocked(false);
        disableable.setDisabled(true);
        disableable.setDisabledLocked(true);
        return false;
    }

    // ------------------------------------------------------------------ règles

    private boolean authorizeComponent(Object component, String permissionName) {
        // Lists the component id first when getId yields one, then the class name.
        List<String> resources = names(componentId(component), component.getClass());
        // Null when no component permission of this name exists in the model, and then no
        // component is protected for it.
        Set<String> protectedResources = getProtectedComponents().get(permissionName);
        boolean isProtected = false;
        // The component is protected if either its id or its class name is named by a permission
        // of this name.
        for (String resource : resources) {
            isProtected |= protectedResources != null && protectedResources.contains(resource);
        }
        // The role is only consulted for protected components; the request carries no resource,
        // and implies matches on the names.
        boolean granted = !isProtected || isGranted(new Permission(permissionName), resources);
        LOGGER.debug("Composant {} : permission {} {}", resources, permissionName, granted ? "accordée" : "refusée");
        return granted;
    }

    /**
     * @param permission la permission demandée
     * @param resources les noms de la ressource
     * @return vrai si la ressource est publique ou si le rôle courant accorde la permission sur elle
     */
    protected boolean isGranted(Permission permission, Collection<String> resources) {
        // Public resources are checked before any role lookup, so they pass even with no session
        // or no role.
        for (String resource : resources) {
            if (publicResources.contains(resource)) {
                return true;
            }
        }
        // With no role, only public resources are allowed.
        Role role = getCurrentRole();
        if (role == null) {
            return false;
        }
        for (Permission granted : role.getAllPermissions()) {
            if (granted.implies(permission, resources)) {
                return true;
            }
        }
        return false;
    }

    /**
     * @return le rôle courant de la session courante (celui des visiteurs si personne n'est connecté), null sans
     *         session ou sans rôle
     */
    protected Role getCurrentRole() {
        Context context = Context.getCurrentContext();
        ApplicationSession session = context == null ? null : context.getApplicationSession();
        if (session == null || session.getSecurityContext() == null) {
            return null;
        }
        Role role = session.getSecurityContext().getRole();
        // The guest role applies only when no role is set, a guest role name is configured and
        // nobody is authenticated.
        if (role == null && guestRoleName != null && !session.getSecurityContext().isAuthenticated()) {
            // Read once and cached until reload() or setGuestRoleName(). A read failure is
            // rethrown unchecked.
            if (guestRole == null) {
                try {
                    guestRole = new RoleDAO().findRole(guestRoleName);
                } catch (PersistenceException e) {
                    throw new OrionRuntimeException("Lecture du rôle des visiteurs impossible", e);
                }
            }
            role = guestRole;
        }
        return role;
    }

    private OrionRuntimeException refused(String message, Permission permission, List<String> resources) {
        // Logs at info level and returns the exception without throwing it; the callers throw it.
        // This calls getCurrentRole again, which may read the guest role.
        LOGGER.info("Permission {} refusée au rôle {} sur {}", permission, getCurrentRole(), resources);
        return new OrionRuntimeException(message);
    }

    /**
     * @return les noms d'une ressource : son identifiant s'il en a un, puis le nom de sa classe
     */
    private static List<String> names(String id, Class<?> type) {
        // At most two names: the id and the class name.
        List<String> names = new ArrayList<String>(2);
        if (id != null) {
            names.add(id);
        }
        // The class name always comes last, so resources.get(0) is the id when there is one.
        names.add(type.getName());
        return names;
    }

    /**
     * @return l'identifiant d'un composant (getId() d'un composant JSF), null s'il n'en a pas
     */
    private static String componentId(Object component) {
        try {
            // Found by reflection, so any component with a public no-argument getId method gets
            // its id checked.
            Method getId = component.getClass().getMethod("getId");
            Object id = getId.invoke(component);
            return id == null ? null : id.toString();
        } catch (ReflectiveOperationException e) {
            // Covers a missing method, a denied access and an exception thrown by getId; in all of
            // these only the class name is used.
            return null;
        }
    }

    /**
     * @return les ressources nommées par les permissions de composant du modèle de sécurité, par nom de permission
     */
    protected Map<String, Set<String>> getProtectedComponents() {
        // Reads the volatile field once into a local, so a concurrent reload() cannot make this
        // call return null.
        Map<String, Set<String>> components = protectedComponents;
        if (components == null) {
            components = new HashMap<String, Set<String>>();
            try {
                for (Permission permission : new RoleDAO().findPermissions(
                        Arrays.asList(RENDERED_PERMISSION, ENABLED_PERMISSION))) {
                    // Groups the resources under their permission name, for example "rendered"
                    // maps to {"x.Menu", "saveButton"}.
                    Set<String> resources = components.get(permission.getName());
                    if (resources == null) {
                        resources = new HashSet<String>();
                        components.put(permission.getName(), resources);
                    }
                    resources.add(permission.getResource());
                }
            } catch (PersistenceException e) {
                throw new OrionRuntimeException("Lecture des permissions des composants impossible", e);
            }
            // Published only after it is fully built, so other threads never see a half-filled
            // map.
            protectedComponents = components;
        }
        return components;
    }

    /**
     * Fait relire les composants protégés (après une modification des permissions).
     */
    public void reload() {
        // Both caches are cleared; the next check reads the protected components and the guest
        // role again.
        protectedComponents = null;
        guestRole = null;
    }

    /**
     * @return le nom du rôle des visiteurs non connectés
     */
    public String getGuestRoleName() {
        return guestRoleName;
    }

    /**
     * @param guestRoleName le nom du rôle (du modèle de sécurité) dont les permissions s'appliquent aux visiteurs
     *            non connectés ; null (par défaut) : seules les ressources publiques leur sont permises
     */
    public void setGuestRoleName(String guestRoleName) {
        this.guestRoleName = guestRoleName;
        // Clears the cached role, so the role read under the previous name is no longer used.
        this.guestRole = null;
    }

    /**
     * @return les ressources permises à tous
     */
    public Set<String> getPublicResources() {
        // Returns the live set: changes made through it change the policy at once.
        return publicResources;
    }

    /**
     * @param publicResources les ressources permises à tous, connectés ou non (identifiants ou classes)
     */
    public void setPublicResources(Collection<String> publicResources) {
        // Copies the collection, so later changes to the argument have no effect. This replaces
        // the defaults, so include the login and logout actions if they must stay public.
        this.publicResources = new HashSet<String>(publicResources);
    }
}
