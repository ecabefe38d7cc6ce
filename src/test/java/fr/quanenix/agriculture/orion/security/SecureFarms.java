package fr.quanenix.agriculture.orion.security;

import fr.quanenix.agriculture.o2.kernel.Kernel;
import fr.quanenix.agriculture.o2.transaction.Transaction;
import fr.quanenix.agriculture.orion.Action;
import fr.quanenix.agriculture.orion.Application;
import fr.quanenix.agriculture.orion.Context;
import fr.quanenix.agriculture.orion.Controller;
import fr.quanenix.agriculture.orion.action.business.SaveAction;
import fr.quanenix.agriculture.orion.context.ApplicationSession;
import fr.quanenix.agriculture.orion.context.SecurityContext;
import fr.quanenix.agriculture.orion.controller.form.FormController;
import fr.quanenix.agriculture.orion.controller.form.LogonBean;
import fr.quanenix.agriculture.orion.event.ControllerEvent;
import fr.quanenix.agriculture.orion.helper.OrionHelper;
import fr.quanenix.agriculture.orion.persistence.PersistenceService;
import fr.quanenix.agriculture.orion.persistence.hibernate.farm.Farm;
import fr.quanenix.agriculture.orion.persistence.hibernate.farm.FarmDatabase;
import fr.quanenix.agriculture.orion.security.authentication.OrionCredentials;
import fr.quanenix.agriculture.orion.security.authentication.spi.RoleForPrincipal;
import fr.quanenix.agriculture.orion.security.authorization.ChangeRoleAction;
import fr.quanenix.agriculture.orion.security.authorization.GoChangeRoleAction;
import fr.quanenix.agriculture.orion.security.authorization.Group;
import fr.quanenix.agriculture.orion.security.authorization.Permission;
import fr.quanenix.agriculture.orion.security.authorization.Role;
import fr.quanenix.agriculture.orion.security.authorization.SetDefaultRoleAction;
import fr.quanenix.agriculture.orion.security.authorization.dao.RoleDAO;

import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpSession;

/**
 * Le départ sans couche web des tests de la sécurité : schéma vide, {@link OrionHelper#createContext(String)} sur le
 * noyau kernel-test.xml de ce paquet, puis le modèle de sécurité de l'application "exploitations", enregistré par son
 * service de persistance :
 * <ul>
 * <li>le groupe "rôles" permet de changer de rôle et de choisir son rôle par défaut ;</li>
 * <li>"gestionnaire" (avec ce groupe) enregistre une exploitation (bouton saveFarm), la crée en base et voit son
 * exploitant (composant farmOwner) ;</li>
 * <li>"stagiaire" peut cliquer sur saveFarm mais pas créer d'exploitation ; "lecteur" n'a que le groupe ;</li>
 * <li>alice (mot de passe secret) a ces trois rôles, "lecteur" par défaut ; bob (bob123) n'en a aucun.</li>
 * </ul>
 * Chaque utilisateur travaille dans sa propre session ({@link #newSession()}).
 */
public final class SecureFarms {

    public static final String KERNEL = "fr/quanenix/agriculture/orion/security/kernel-test.xml";

    /**
     * The context made at start() owns the application and the kernel. It is the one stopped,
     * whatever session is current.
     */
    private final Context bootContext;

    /**
     * This is replaced by every newSession(). It always holds the current session's context.
     */
    private Context context;

    /** Session HTTP de la session courante : son invalidation est notée dans l'attribut "invalidated". */
    private Map<String, Object> httpSessionAttributes;

    private SecureFarms(Context context) {
        this.bootContext = context;
        this.context = context;
    }

    public static SecureFarms start() throws Exception {
        // The schema must exist before createContext and before seeding.
        FarmDatabase.createSchema();
        SecureFarms farms = new SecureFarms(OrionHelper.createContext(KERNEL));
        farms.seed();
        return farms;
    }

    public void stop() throws Exception {
        try {
            Application application = bootContext.getApplication();
            application.stop();
            bootContext.getKernel().stop();
        } finally {
            // This runs even if stopping the application or the kernel throws, so no current
            // context is left behind.
            Context.setCurrentContext(null);
        }
    }

    private void seed() throws Exception {
        PersistenceService security = securityService();
        // One transaction covers the whole security model; it is committed only at the end.
        Transaction transaction = security.getTransaction();

        fr.quanenix.agriculture.orion.security.authorization.Application application =
            new fr.quanenix.agriculture.orion.security.authorization.Application();
        application.setName("exploitations");
        security.save(application);

        Group roles = new Group();
        roles.setName("rôles");
        roles.getPermissions().add(save(security, new Permission(GoChangeRoleAction.class.getName(), "execute")));
        roles.getPermissions().add(save(security, new Permission(ChangeRoleAction.class.getName(), "execute")));
        roles.getPermissions().add(save(security, new Permission(SetDefaultRoleAction.class.getName(), "execute")));
        security.save(roles);

        // This permission is shared by "gestionnaire" and "stagiaire". It names the id set by
        // newFarmSaveButton().
        Permission saveFarm = save(security, new Permission("saveFarm", "execute"));
        Role manager = role(security, application, "gestionnaire", roles, saveFarm,
            save(security, new Permission(Farm.class.getName(), "create")),
            save(security, new Permission("farmOwner", "rendered")));
        Role trainee = role(security, application, "stagiaire", roles, saveFarm);
        Role reader = role(security, application, "lecteur", roles);

        OrionCredentials alice = credentials(security, "alice", "secret", reader);
        // Alice is granted all three roles. Her default role is "lecteur".
        for (Role role : new Role[] { reader, trainee, manager }) {
            security.save(new RoleForPrincipal(alice, role));
        }
        // Bob has credentials but no default role and no granted role.
        credentials(security, "bob", "bob123", null);
        transaction.commit();
        security.clearSyncStatements();
    }

    /**
     * Saves the permission, then returns it so it can be added to a group or a role in one
     * expression.
     */
    private static Permission save(PersistenceService security, Permission permission) throws Exception {
        security.save(permission);
        return permission;
    }

    private static Role role(PersistenceService security,
            fr.quanenix.agriculture.orion.security.authorization.Application application, String name, Group group,
            Permission... permissions) throws Exception {
        Role role = new Role();
        role.setName(name);
        role.setApplication(application);
        role.getGroups().add(group);
        Collections.addAll(role.getPermissions(), permissions);
        security.save(role);
        return role;
    }

    private static OrionCredentials credentials(PersistenceService security, String login, String password,
            Role defaultRole) throws Exception {
        OrionCredentials credentials = new OrionCredentials(login);
        credentials.setPassword(password);
        credentials.setDefaultRole(defaultRole);
        security.save(credentials);
        return credentials;
    }

    // ------------------------------------------------------------------ sessions

    /** Une nouvelle session d'utilisateur (avec sa session HTTP), devenue la session courante. */
    public ApplicationSession newSession() {
        // The new context shares the boot application; only the session is new.
        context = OrionHelper.createContextAndSession(bootContext.getApplication());
        httpSessionAttributes = new HashMap<String, Object>();
        // The lambda captures this map, not the field. An older proxy keeps its own attributes
        // after a later newSession().
        Map<String, Object> attributes = httpSessionAttributes;
        context.setHttpSession((HttpSession) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class<?>[] { HttpSession.class }, (proxy, method, args) -> {
                switch (method.getName()) {
                case "getId":
                    // The id is fixed for the life of this session's map.
                    return "http-session-" + System.identityHashCode(attributes);
                case "invalidate":
                    // Invalidation only sets the flag; attributes stay readable.
                    attributes.put("invalidated", Boolean.TRUE);
                    return null;
                case "getAttribute":
                    return attributes.get(args[0]);
                case "setAttribute":
                    attributes.put((String) args[0], args[1]);
                    return null;
                case "removeAttribute":
                    attributes.remove(args[0]);
                    return null;
                default:
                    // Any other method returns false or null. A method with another primitive
                    // result (int, long) would get null and fail on unboxing.
                    return method.getReturnType() == boolean.class ? Boolean.FALSE : null;
                }
            }));
        // The context becomes current only after its HTTP session is attached.
        Context.setCurrentContext(context);
        return context.getApplicationSession();
    }

    public boolean isHttpSessionInvalidated() {
        // Requires a prior newSession(): before that the map is null.
        return Boolean.TRUE.equals(httpSessionAttributes.get("invalidated"));
    }

    public ApplicationSession getSession() {
        return context.getApplicationSession();
    }

    public SecurityContext getSecurityContext() {
        return getSession().getSecurityContext();
    }

    public Kernel getKernel() {
        return bootContext.getKernel();
    }

    /**
     * The service is looked up on the current session, so it changes with newSession().
     */
    public PersistenceService securityService() {
        return getSession().getPersistenceService(RoleDAO.SECURITY_PERSISTENCE_SERVICE_NAME);
    }

    // ------------------------------------------------------------------ pages

    /** @return le contrôleur de ce nom, initialisé comme le fait son composant ("do initialize") */
    @SuppressWarnings("unchecked")
    public <T extends Controller> T controller(String name) throws Exception {
        T controller = (T) getKernel().getBean(name);
        // Sends the event the controller's component would send, so its form or list model is
        // filled.
        controller.processControllerEvent(new ControllerEvent(controller, "do initialize", null));
        return controller;
    }

    /** @return l'action de ce nom, donnée au contrôleur et ajoutée à ses actions comme le fait son composant */
    public Action action(String name, Controller controller) {
        Action action = (Action) getKernel().getBean(name);
        action.setController(controller);
        controller.addAction(action);
        return action;
    }

    /** Traite l'action comme un clic : par le gestionnaire de navigation de la session. */
    public Object process(Action action) throws Exception {
        return getSession().getNavigationFlowManager().processAction(action);
    }

    /** Remplit la fiche de connexion et clique sur "Se connecter". */
    public Object login(String user, String password) throws Exception {
        FormController logonForm = controller("logonFormCtrl");
        LogonBean logon = (LogonBean) logonForm.getFormModel().getObject();
        logon.setUser(user);
        logon.setPassword(password);
        return process(action("loginAction", logonForm));
    }

    /** Le rôle de ce nom, lu par le service de persistance de la sécurité de la session. */
    public Role role(String name) throws Exception {
        // Throws NoSuchElementException when no role has this name.
        return (Role) securityService()
            .find("from " + Role.class.getName() + " r where r.name = :name", Collections.singletonMap("name", name),
                false)
            .iterator().next();
    }

    /** La fiche d'une exploitation nouvelle, remplie, et son bouton "Enregistrer" (saveFarm). */
    public SaveAction newFarmSaveButton() throws Exception {
        FormController form = controller("farmFormCtrl");
        Farm farm = (Farm) form.getFormModel().getObject();
        farm.setName("Les Tilleuls");
        farm.setOwner(new fr.quanenix.agriculture.orion.persistence.hibernate.farm.Person("Alice"));
        SaveAction save = (SaveAction) action("saveAction", form);
        // The id must be "saveFarm" for the seeded "execute" permission to apply.
        save.setId("saveFarm");
        return save;
    }
}
