/*
 * Checks, without a browser, how RoleAuthorizationPolicy allows or refuses an action, an insert
 * and a component's rendering, based on the current role. SecureFarms is started once for the
 * class. Before each test the database is cleared and alice logs in with a new session; each test
 * then switches the role through actAs, runs a farm save button, and checks the farm row count and
 * the messenger's messages. Each message is compared as its severity followed by its localized
 * text.
 */
package fr.quanenix.agriculture.orion.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import fr.quanenix.agriculture.orion.action.business.SaveAction;
import fr.quanenix.agriculture.orion.i18n.Messages;
import fr.quanenix.agriculture.orion.message.Message;
import fr.quanenix.agriculture.orion.persistence.hibernate.farm.FarmDatabase;
import fr.quanenix.agriculture.orion.security.authorization.AuthorizationManager;
import fr.quanenix.agriculture.orion.security.authorization.RoleAuthorizationPolicy;
import fr.quanenix.agriculture.orion.view.faces.standard.component.property.ControlComponent;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Sans navigateur : la politique du noyau (RoleAuthorizationPolicy), consultée par les aspects tissés, décide
 * d'après les permissions du rôle courant d'alice de l'exécution d'une action, d'une opération de persistance et de
 * l'affichage d'un composant.
 */
public class AuthorizationTest {

    private static SecureFarms farms;

    @BeforeClass
    public static void start() throws Exception {
        farms = SecureFarms.start();
    }

    @AfterClass
    public static void stop() throws Exception {
        if (farms != null) {
            farms.stop();
        }
    }

    @Before
    public void aliceLogsIn() throws Exception {
        // Clearing the database first lets each test assert exact farm counts starting from zero.
        FarmDatabase.clear();
        farms.newSession();
        farms.login("alice", "secret");
    }

    @After
    public void noFacesContext() {
        // Runs after every test, although only the rendering test installs a faces context, so no
        // test leaves one installed for the next.
        HeadlessFacesContext.uninstall();
    }

    private static void actAs(String roleName) throws Exception {
        // Replaces the role on the security context directly, so a test can switch roles without
        // logging in again.
        farms.getSecurityContext().setRole(farms.role(roleName));
    }

    private static List<String> messages() {
        List<String> texts = new ArrayList<String>();
        // Each message becomes "SEVERITY text", for example "ERROR " followed by the localized
        // refusal.
        for (Message message : farms.getSession().getMessenger().getAllMessages()) {
            texts.add(message.getSeverity() + " " + message.getText());
        }
        return texts;
    }

    @Test
    public void aRoleWithoutTheActionPermissionDoesNotRunIt() throws Exception {
        actAs("lecteur");

        SaveAction save = farms.newFarmSaveButton();

        // The process call returns null here, and each test in this class checks that null result.
        assertNull(farms.process(save));

        // Refusing the action means no farm row is written.
        assertEquals(0L, FarmDatabase.count("farm"));
        assertEquals(List.of("ERROR " + Messages.getMessage(
            "security.authorization.RoleAuthorizationPolicy.actionRefused", new Object[] { save.getLabel() })),
            messages());
    }

    @Test
    public void aRoleWithoutTheCreatePermissionIsRefusedTheInsert() throws Exception {
        actAs("stagiaire");

        assertNull(farms.process(farms.newFarmSaveButton()));

        // The action runs, but the insert is refused; the message arguments are the operation
        // "create" and the entity "Farm".
        assertEquals(0L, FarmDatabase.count("farm"));
        assertEquals(List.of("ERROR " + Messages.getMessage(
            "security.authorization.RoleAuthorizationPolicy.persistenceRefused", new Object[] { "create", "Farm" })),
            messages());
    }

    @Test
    public void aRoleWithThePermissionsSavesTheFarm() throws Exception {
        actAs("gestionnaire");

        assertNull(farms.process(farms.newFarmSaveButton()));

        assertEquals(1L, FarmDatabase.count("farm"));
        // The only message is the INFO save confirmation, with no refusal.
        assertEquals(List.of("INFO " + Messages.getMessage("message.Messages.saveActionOk")), messages());
    }

    /**
     * Une insertion refusée n'est pas rejouée par la transaction suivante de la session : l'exploitation refusée au
     * stagiaire n'est pas enregistrée avec celle du gestionnaire.
     */
    @Test
    public void aRefusedInsertIsNotReplayedByTheNextSave() throws Exception {
        actAs("stagiaire");
        assertNull(farms.process(farms.newFarmSaveButton()));

        actAs("gestionnaire");
        assertNull(farms.process(farms.newFarmSaveButton()));

        // Expects one row, not two: the stagiaire's refused farm must not be written by the
        // gestionnaire's later commit in the same session.
        assertEquals(1L, FarmDatabase.count("farm"));
    }

    /**
     * Le rôle des visiteurs (guestRoleName) s'applique tant que personne n'est connecté, plus une fois connecté.
     */
    @Test
    public void aVisitorActsUnderTheGuestRoleUntilLoggedIn() throws Exception {
        // Gets the live policy from the kernel's AuthorizationManager, so changing the guest role
        // affects the sessions created below.
        RoleAuthorizationPolicy policy = (RoleAuthorizationPolicy) ((AuthorizationManager) farms.getKernel()
            .getBean(AuthorizationManager.class.getName())).getAuthorizationPolicy();
        // A new session with no login: with no guest role set, the save action itself is refused.
        farms.newSession();
        SaveAction save = farms.newFarmSaveButton();
        String actionRefused = "ERROR " + Messages.getMessage(
            "security.authorization.RoleAuthorizationPolicy.actionRefused", new Object[] { save.getLabel() });
        assertNull(farms.process(save));
        assertEquals(List.of(actionRefused), messages());

        // With stagiaire as the guest role, an anonymous visitor gets past the action check but
        // has the insert refused, as in the stagiaire test.
        policy.setGuestRoleName("stagiaire");
        try {
            farms.newSession();
            assertNull(farms.process(farms.newFarmSaveButton()));
            assertEquals(List.of("ERROR " + Messages.getMessage(
                "security.authorization.RoleAuthorizationPolicy.persistenceRefused", new Object[] { "create", "Farm" })),
                messages());

            farms.newSession();
            // Once bob is logged in, the guest role no longer applies, and the action is refused
            // again.
            farms.login("bob", "bob123");
            assertNull(farms.process(farms.newFarmSaveButton()));
            assertEquals(List.of(actionRefused), messages());
        } finally {
            // Restored in finally so later tests keep the default of no guest role, even if an
            // assertion fails.
            policy.setGuestRoleName(null);
        }
        // None of the three attempts may have saved a farm.
        assertEquals(0L, FarmDatabase.count("farm"));
    }

    /**
     * Le composant farmOwner est protégé (une permission "rendered" le nomme) : seul "gestionnaire" le voit ;
     * farmName, que nulle permission ne nomme, est vu de tous. La décision est prise, comme au rendu, quand le
     * composant applique son état désactivé à ses enfants.
     */
    @Test
    public void onlyARoleWithTheRenderedPermissionSeesAProtectedComponent() throws Exception {
        // ControlComponent needs a faces context; the headless one provides it, and noFacesContext
        // removes it after the test.
        HeadlessFacesContext.install();
        actAs("lecteur");
        // lecteur lacks the "rendered" permission that names farmOwner, so the component is
        // hidden.
        assertFalse(rendered("farmOwner"));
        assertTrue(rendered("farmName"));

        actAs("gestionnaire");
        assertTrue(rendered("farmOwner"));
    }

    private static boolean rendered(String id) {
        ControlComponent component = new ControlComponent();
        component.setId(id);
        // Applying the disabled value to children is the step where the rendering decision is
        // made, so isRendered is read only after it.
        component.applyDisabledValueOnChildren();
        return component.isRendered();
    }
}
