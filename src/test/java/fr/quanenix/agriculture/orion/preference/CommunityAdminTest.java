/*
 * Drives community administration headlessly through FarmContext, going from the community list to
 * its form and its two slave lists. The member picker pop-up is simulated by switching the
 * session's active navigation context. After each save, the join tables are checked with direct
 * SQL. Before each test the database is cleared and refilled with alice, bob, carol and one
 * community, which alice administers and belongs to, and the session acts as alice. messages()
 * clears the messenger each time it reads it, so each check sees only what the last actions
 * produced.
 */
package fr.quanenix.agriculture.orion.preference;

import static fr.quanenix.agriculture.orion.preference.PreferenceFixture.community;
import static fr.quanenix.agriculture.orion.preference.PreferenceFixture.member;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import fr.quanenix.agriculture.o2.transaction.Transaction;
import fr.quanenix.agriculture.orion.context.ApplicationSession;
import fr.quanenix.agriculture.orion.controller.FarmContext;
import fr.quanenix.agriculture.orion.controller.PageController;
import fr.quanenix.agriculture.orion.controller.form.FormController;
import fr.quanenix.agriculture.orion.controller.list.ListController;
import fr.quanenix.agriculture.orion.event.ControllerEvent;
import fr.quanenix.agriculture.orion.i18n.Messages;
import fr.quanenix.agriculture.orion.message.Message;
import fr.quanenix.agriculture.orion.metadata.report.ReportMetadata;
import fr.quanenix.agriculture.orion.navigation.NavigationContext;
import fr.quanenix.agriculture.orion.navigation.NavigationContextParameters;
import fr.quanenix.agriculture.orion.navigation.NavigationFlowManager;
import fr.quanenix.agriculture.orion.persistence.PersistenceService;
import fr.quanenix.agriculture.orion.persistence.hibernate.farm.FarmDatabase;
import fr.quanenix.agriculture.orion.preference.report.ReportViewPolicyPreference;
import fr.quanenix.agriculture.orion.report.configuration.CustomReportConfiguration;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Administration des communautés : la liste des communautés, la fiche d'une communauté (communityForm, page
 * communityPage) avec ses listes esclaves des membres et des administrateurs ; les membres sont choisis dans la liste
 * d'un pop-up (memberPicker) ouvert depuis l'une d'elles, comme RequestHandler ouvre un pop-up. Suppression d'une
 * communauté par DeleteCommunityAction, refusée tant qu'elle a des préférences : ici la visibilité, pour elle, d'une
 * configuration de rapport personnalisée (préférences de rapport).
 * <p>
 * « Vergers du Sud » : Alice l'administre et en est membre. Bob et Carol n'en sont pas.
 */
public class CommunityAdminTest {

    /**
     * No filter on the community because the fixture holds exactly one. "order by 1" sorts the
     * names so they can be compared with sorted lists.
     */
    private static final String MEMBERS_OF_SOUTH = "select m.name from orion_community_member x join orion_owner m"
            + " on m.id = x.member_id order by 1";

    private static final String ADMINISTRATORS_OF_SOUTH = "select m.name from orion_community_admin x join orion_owner m"
            + " on m.id = x.member_id order by 1";

    /**
     * Shared by all tests and started once. Each test resets its data in theSouthCommunity.
     */
    private static FarmContext farms;

    private Member alice;
    private Community south;

    @BeforeClass
    public static void start() throws Exception {
        farms = PreferenceFixture.start();
    }

    @AfterClass
    public static void stop() throws Exception {
        if (farms != null) {
            farms.stop();
        }
    }

    @Before
    public void theSouthCommunity() throws Exception {
        // Clears the database first so that row 0 of communityList is always this community and
        // the SQL counts start from these entities only.
        PreferenceFixture.clear(farms);
        alice = member("alice");
        south = community("Vergers du Sud");
        // alice is both administrator and member, so both slave lists start with her.
        south.addAdministrator(alice);
        south.addMember(alice);
        // bob and carol are saved as plain members so the picker can offer them.
        PreferenceFixture.save(farms, alice, member("bob"), member("carol"), south);
        // la suite est une autre visite
        farms.getSession().getDefaultPersistenceService().clearSyncStatements();
        // Set after saving so that actions run with alice as the session owner.
        PreferenceFixture.actAs(farms, alice);
    }

    @Test
    public void membersAndAdministratorsAreAssignedFromAPopUpAndRemovedFromTheirList() throws Exception {
        ListController communities = farms.controller("communityList");
        // Row 0 is the only community.
        communities.forceSelection(List.of(0));
        // The modify action's outcome is the form's name.
        assertEquals("communityForm", farms.process(farms.action("modifyAction", communities)));
        PageController page = farms.controller("communityPage");
        FormController form = farms.controller("communityForm");
        // Both slave lists must be attached and initialized (see child) before their models hold
        // anything.
        ListController members = child(form, "communityMembers");
        ListController administrators = child(form, "communityAdministrators");
        assertEquals(List.of("alice"), PreferenceFixture.names(members.getListModel().getObjects()));

        // pop-up ouvert depuis la liste des membres : Bob et Carol choisis
        String opener = openPopUp(page, "communityMembers");
        // Fetched after openPopUp, so the picker works inside the pop-up context that carries the
        // opener's names.
        ListController picker = farms.controller("memberPicker");
        select(picker, "bob", "carol");
        farms.process(farms.action("assignMemberAction", picker));
        // The opener must be active again before the form is saved; the assignment has already
        // marked the form view as modified.
        closePopUp(opener);
        assertTrue(form.getView().isModified());
        farms.process(farms.action("saveAction", form));
        // bob and carol join alice.
        assertEquals(List.of("alice", "bob", "carol"), rows(MEMBERS_OF_SOUTH));

        // pop-up ouvert depuis la liste des administrateurs : Bob choisi
        opener = openPopUp(page, "communityAdministrators");
        picker = farms.controller("memberPicker");
        select(picker, "bob");
        farms.process(farms.action("assignAdminAction", picker));
        closePopUp(opener);
        farms.process(farms.action("saveAction", form));
        // Only bob was picked for this list, so alice stays and bob is added.
        assertEquals(List.of("alice", "bob"), rows(ADMINISTRATORS_OF_SOUTH));

        // Carol retirée des membres, Alice des administrateurs
        members.processControllerEvent(new ControllerEvent(members, "do refresh", null));
        select(members, "carol");
        farms.process(farms.action("removeMemberAction", members));
        administrators.processControllerEvent(new ControllerEvent(administrators, "do refresh", null));
        select(administrators, "alice");
        farms.process(farms.action("removeAdminAction", administrators));
        // One save applies both removals.
        farms.process(farms.action("saveAction", form));
        assertEquals(List.of("alice", "bob"), rows(MEMBERS_OF_SOUTH));
        // alice is still a member even though she is no longer an administrator.
        assertEquals(List.of("bob"), rows(ADMINISTRATORS_OF_SOUTH));
    }

    /** Une action d'affectation sans rien de choisi est refusée. */
    @Test
    public void anAssignmentWithoutChoiceIsRefused() throws Exception {
        // Same path as the first test up to the pop-up, but nothing is picked in it.
        ListController communities = farms.controller("communityList");
        communities.forceSelection(List.of(0));
        farms.process(farms.action("modifyAction", communities));
        PageController page = farms.controller("communityPage");
        FormController form = farms.controller("communityForm");
        child(form, "communityMembers");
        openPopUp(page, "communityMembers");
        ListController picker = farms.controller("memberPicker");

        // The picker's selection is still empty here.
        farms.process(farms.action("assignMemberAction", picker));
        // A single error message and nothing else.
        assertEquals(List.of(Messages.getMessage("message.Messages.emptySelectionError")), messages());
    }

    /**
     * Alice rend sa configuration du rapport des récoltes visible pour « Vergers du Sud » : la communauté possède
     * alors une préférence (la politique de visibilité, liée à la préférence qui retient la configuration), qui
     * empêche sa suppression ; sans elle, la communauté est supprimée.
     */
    @Test
    public void aCommunityIsDeletedOnlyOnceItHasNoPreference() throws Exception {
        // Only the report id is set; the configuration belongs to alice.
        ReportMetadata harvests = new ReportMetadata();
        harvests.setId("harvests");
        CustomReportConfiguration configuration = new CustomReportConfiguration(harvests, alice);
        configuration.setLabel("Mes récoltes");
        // Creating this visibility gives the community the view-policy preference that blocks
        // deletion.
        configuration.setVisibleForCommunity(south, true);
        PersistenceService persistence = farms.getSession().getDefaultPersistenceService();
        Transaction transaction = persistence.getTransaction();
        // The metadata preference is saved before the view policies that link to it, in one
        // transaction.
        persistence.save(configuration.getMetadataPreference());
        for (Object viewPolicy : configuration.getViewPolicies()) {
            persistence.save((ReportViewPolicyPreference) viewPolicy);
        }
        transaction.commit();
        // Forgets pending statements so the list reads the community again with its preferences.
        persistence.clearSyncStatements();

        ListController communities = farms.controller("communityList");
        // Read back through the list, not the south instance built in setup.
        Community read = (Community) communities.getListModel().getObjectAt(0);
        // The policy is the community's first preference, and it leads back to alice's labelled
        // configuration.
        ReportViewPolicyPreference policy = (ReportViewPolicyPreference) read.getPreferences().get(0);
        assertTrue(policy.isVisible());
        assertEquals("harvests", policy.getObjectId());
        assertEquals("Mes récoltes", policy.getMetadataPreference().getLabel());
        assertEquals("alice", policy.getMetadataPreference().getOwner().getName());

        communities.forceSelection(List.of(0));
        // Refused: the message names the community, and the single COMMUNITY row stays.
        farms.process(farms.action("deleteCommunityAction", communities));
        assertEquals(List.of(Messages.getMessage("preference.Community.abortDeleteIfPrefExist",
                new Object[] {"Vergers du Sud"})), messages());
        assertEquals(1L, FarmDatabase.queryForValue("select count(*) from orion_owner where kind = 'COMMUNITY'"));

        transaction = persistence.getTransaction();
        // Removed from the community's collection as well as deleted, inside one transaction.
        read.getPreferences().remove(policy);
        persistence.delete(policy);
        transaction.commit();
        communities.forceSelection(List.of(0));
        // Same action as before, now with no preference left.
        farms.process(farms.action("deleteCommunityAction", communities));
        assertEquals(List.of(Messages.getMessage("message.Messages.deleteActionOk")), messages());
        // The community and its membership rows are gone, but all three members remain as owners.
        assertEquals(0L, FarmDatabase.queryForValue("select count(*) from orion_owner where kind = 'COMMUNITY'"));
        assertEquals(0L, FarmDatabase.queryForValue("select count(*) from orion_community_member"));
        assertEquals(3L, FarmDatabase.queryForValue("select count(*) from orion_owner where kind = 'MEMBER'"));
    }

    // ------------------------------------------------------------------------

    /** Une liste esclave de la fiche, affichée dans la fiche. */
    private static ListController child(FormController form, String name) throws Exception {
        // Each call takes the bean from the kernel, adds it to the form and sends "do initialize"
        // so its model is loaded.
        ListController child = (ListController) farms.getKernel().getBean(name);
        form.addController(child);
        child.processControllerEvent(new ControllerEvent(child, "do initialize", null));
        return child;
    }

    /**
     * Ouvre un pop-up comme RequestHandler le fait pour une requête qui porte openerPageController et openerController
     * : un nouveau contexte de navigation, actif, qui garde ces paramètres.
     *
     * @return le nom du contexte de la fenêtre ouvrante
     */
    private static String openPopUp(PageController page, String openerController) {
        ApplicationSession session = farms.getSession();
        // The current context becomes the opener and is returned to the caller.
        String opener = session.getActiveNavigationContextName();
        NavigationFlowManager flows = session.getNavigationFlowManager();
        NavigationContextParameters parameters = new NavigationContextParameters();
        parameters.setOpenerPageControllerName(page.getName());
        parameters.setOpenerControllerName(openerController);
        // The pop-up keeps the opener page, list and context names, as a request that carries them
        // would.
        parameters.setOpenerNavigationContextName(opener);
        NavigationContext popUp = flows.createNavigationContext();
        popUp.setParameters(parameters);
        flows.addNavigationContext(popUp.getName(), popUp);
        // The pop-up becomes active, so the actions that follow run in it until closePopUp.
        session.setActiveNavigationContextName(popUp.getName());
        return opener;
    }

    /** Le pop-up fermé, la fenêtre ouvrante redevient active. */
    private static void closePopUp(String opener) {
        // Reactivates the opener context. The pop-up context stays registered with the flow
        // manager.
        farms.getSession().setActiveNavigationContextName(opener);
    }

    /** L'utilisateur coche les lignes de ces membres. */
    private static void select(ListController list, String... names) {
        // Each name adds every row whose owner has that name. Unknown names add nothing, and no
        // names leaves the selection empty. Rows follow the order of the names given: ("carol",
        // "bob") over [alice, bob, carol] gives [2, 1].
        List<Integer> rows = new ArrayList<Integer>();
        // Copied into a list so rows can be read by index.
        List<Object> objects = new ArrayList<Object>(list.getListModel().getObjects());
        for (String name : names) {
            for (int i = 0; i < objects.size(); i++) {
                if (name.equals(((Owner) objects.get(i)).getName())) {
                    rows.add(i);
                }
            }
        }
        list.forceSelection(rows);
    }

    /**
     * Texts of every pending message; the messenger is cleared so the next call starts empty.
     */
    private static List<String> messages() {
        List<String> texts = new ArrayList<String>();
        for (Message message : farms.getSession().getMessenger().getAllMessages()) {
            texts.add(message.getText());
        }
        farms.getSession().getMessenger().clear();
        return texts;
    }

    /**
     * Each call opens its own JDBC connection, and try-with-resources closes the connection,
     * statement and result set. Only the first column of each row is kept.
     */
    private static List<String> rows(String sql) throws Exception {
        List<String> rows = new ArrayList<String>();
        try (Connection connection = FarmDatabase.connect(); Statement statement = connection.createStatement();
                ResultSet resultSet = statement.executeQuery(sql)) {
            while (resultSet.next()) {
                rows.add(resultSet.getString(1));
            }
        }
        return rows;
    }
}
