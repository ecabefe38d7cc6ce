/*
 * Drives login, role change and logout through real controllers and actions, with no browser,
 * against the security model seeded by SecureFarms. The database and kernel are started once for
 * the class, and each test gets a new user session. Each click goes through the session's
 * navigation flow manager. The tests then check the returned outcome, the security context, the
 * messenger's messages and, for the default role, the stored row.
 */
package fr.quanenix.agriculture.orion.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import fr.quanenix.agriculture.orion.Action;
import fr.quanenix.agriculture.orion.controller.form.FormController;
import fr.quanenix.agriculture.orion.controller.list.ListController;
import fr.quanenix.agriculture.orion.i18n.Messages;
import fr.quanenix.agriculture.orion.message.Message;
import fr.quanenix.agriculture.orion.message.RuleMessage;
import fr.quanenix.agriculture.orion.persistence.hibernate.farm.FarmDatabase;
import fr.quanenix.agriculture.orion.security.authentication.OrionCredentials;
import fr.quanenix.agriculture.orion.security.authentication.OrionPrincipal;
import fr.quanenix.agriculture.orion.security.authorization.Role;

import java.util.ArrayList;
import java.util.List;

import javax.security.auth.Subject;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Sans navigateur : connexion par la fiche de connexion et LoginAction (module de connexion de remplacement,
 * informations d'identification lues par le service de persistance de la sécurité), changement de rôle et rôle par
 * défaut, déconnexion ; chaque action est traitée par le gestionnaire de navigation de la session.
 */
public class LoginAndRolesTest {

    /**
     * Shared by all tests: started in start() and stopped in stop().
     */
    private static SecureFarms farms;

    @BeforeClass
    public static void start() throws Exception {
        farms = SecureFarms.start();
    }

    @AfterClass
    public static void stop() throws Exception {
        // The null check covers a start() that threw before the field was set.
        if (farms != null) {
            farms.stop();
        }
    }

    @Before
    public void newUserSession() {
        // Only the session is renewed, so the login state and the messages are fresh for each
        // test. Seeded rows, and any row a test changes, stay in the database for the following
        // tests.
        farms.newSession();
    }

    /**
     * Each entry is "SEVERITY text", for example "ERROR " followed by the login-failed text, in
     * the messenger's order.
     */
    private static List<String> messages() {
        List<String> texts = new ArrayList<String>();
        for (Message message : farms.getSession().getMessenger().getAllMessages()) {
            texts.add(message.getSeverity() + " " + message.getText());
        }
        return texts;
    }

    @Test
    public void theRightPasswordLogsInUnderTheDefaultRole() throws Exception {
        // The return value is the navigation outcome; a successful login leads to "WelcomeAction".
        assertEquals("WelcomeAction", farms.login("alice", "secret"));

        OrionPrincipal principal = (OrionPrincipal) farms.getSecurityContext().getDefaultPrincipal();
        assertEquals("alice", principal.getName());
        assertEquals("lecteur", farms.getSecurityContext().getRole().getName());
        assertTrue(messages().isEmpty());
    }

    @Test
    public void aWrongPasswordIsRefusedWithItsMessage() throws Exception {
        // A null outcome means the login action did not navigate away.
        assertNull(farms.login("alice", "wrong"));

        assertFalse(farms.getSecurityContext().isAuthenticated());
        assertNull(farms.getSecurityContext().getRole());
        // Only the failure message is expected; the session had no messages before this login.
        assertEquals(List.of("ERROR " + Messages.getMessage("security.authentication.loginFailed")), messages());
        assertTrue(farms.getSession().getMessenger().getAllMessages().get(0) instanceof RuleMessage);
    }

    /**
     * Alice va à la page de changement de rôle (ses informations d'identification, les rôles de l'application),
     * choisit "gestionnaire", le prend pour la session puis en fait son rôle par défaut, enregistré en base.
     */
    @Test
    public void changesHerRoleThenMakesItHerDefault() throws Exception {
        farms.login("alice", "secret");
        FormController logonForm = farms.controller("logonFormCtrl");
        // The change-role action is attached to the logon form controller, as on the page, and
        // navigates to "ChangeRole".
        assertEquals("ChangeRole", farms.process(farms.action("goChangeRoleAction", logonForm)));

        FormController changeRole = farms.controller("changeRoleFormCtrl");
        ListController roles = farms.controller("applicationRolesListCtrl");
        OrionCredentials credentials = (OrionCredentials) changeRole.getFormModel().getObject();
        assertEquals("lecteur", credentials.getCurrentRole().getName());
        List<String> names = new ArrayList<String>();
        for (Object role : roles.getListModel().getObjects()) {
            names.add(((Role) role).getName());
        }
        // The expected order is by name, not the seed's creation order (gestionnaire, stagiaire,
        // lecteur).
        assertEquals(List.of("gestionnaire", "lecteur", "stagiaire"), names);

        // The first role in that order is "gestionnaire"; setting it on the credentials only
        // prepares the form until changeRoleAction runs.
        credentials.setCurrentRole((Role) roles.getListModel().getObjects().iterator().next());
        assertNull(farms.process(farms.action("changeRoleAction", changeRole)));
        assertEquals("gestionnaire", farms.getSecurityContext().getRole().getName());
        assertEquals(List.of("INFO " + Messages.getMessage("message.Messages.changeRoleOk")), messages());

        assertNull(farms.process(farms.action("setDefaultRoleAction", changeRole)));
        // Messages accumulate within the session, so the earlier change-role confirmation is still
        // listed before the save confirmation.
        assertEquals(List.of("INFO " + Messages.getMessage("message.Messages.changeRoleOk"),
            "INFO " + Messages.getMessage("message.Messages.saveActionOk")), messages());
        // The default role is read back through a direct SQL query, which shows that it was
        // written to the database and not only to the session.
        assertEquals("gestionnaire", FarmDatabase.queryForValue(
            "select r.name from orion_credentials c join orion_role r on r.id = c.default_role_id where c.login = 'alice'"));
    }

    /** Bob n'a aucun rôle : la page de changement de rôle ne lui en propose aucun. */
    @Test
    public void aUserWithoutRoleIsOfferedNoRole() throws Exception {
        farms.login("bob", "bob123");
        // Bob was seeded with a null default role, so logging in sets no role.
        assertNull(farms.getSecurityContext().getRole());

        ListController roles = farms.controller("applicationRolesListCtrl");
        assertTrue(roles.getListModel().getObjects().isEmpty());
    }

    @Test
    public void logoutEndsTheSession() throws Exception {
        farms.login("alice", "secret");
        // The subject is kept before logout so that its principals can still be checked after the
        // session ends.
        Subject subject = farms.getSecurityContext().getSubject();
        FormController logonForm = farms.controller("logonFormCtrl");
        Action logout = farms.action("logoutAction", logonForm);

        farms.process(logout);

        assertTrue(subject.getPrincipals().isEmpty());
        // The HTTP session is the proxy built by newSession, which records invalidate() as an
        // "invalidated" attribute.
        assertTrue(farms.isHttpSessionInvalidated());
        assertFalse(farms.getSession().isAlive());
    }
}
