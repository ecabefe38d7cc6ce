/*
 * Runs the farm query form with its saved query preferences end to end: saving under a name,
 * reloading and applying one, warning on a name already taken, choosing a default, sharing with
 * communities, and refusing a save with no name or no member. Each test starts from freshly seeded
 * farms, members and communities, acting as alice, with the form page wired as openForm wires it.
 * The helpers drive the form's named actions through the shared farm context and read the outcome,
 * the session messenger, the preference service and database row counts. The messenger is shared
 * state, so messages() drains it and later checks see only new messages.
 */
package fr.quanenix.agriculture.orion.preference;

import static fr.quanenix.agriculture.orion.preference.PreferenceFixture.community;
import static fr.quanenix.agriculture.orion.preference.PreferenceFixture.is;
import static fr.quanenix.agriculture.orion.preference.PreferenceFixture.junction;
import static fr.quanenix.agriculture.orion.preference.PreferenceFixture.member;
import static fr.quanenix.agriculture.orion.preference.PreferenceFixture.names;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import fr.quanenix.agriculture.orion.Controller;
import fr.quanenix.agriculture.orion.controller.FarmContext;
import fr.quanenix.agriculture.orion.controller.QueryFormPreferenceController;
import fr.quanenix.agriculture.orion.controller.list.ListController;
import fr.quanenix.agriculture.orion.controller.preference.query.QueryPreferenceManagementListController;
import fr.quanenix.agriculture.orion.controller.preference.query.QueryVisibilityForCommunityListController;
import fr.quanenix.agriculture.orion.event.ControllerEvent;
import fr.quanenix.agriculture.orion.helper.PreferenceHelper;
import fr.quanenix.agriculture.orion.i18n.Messages;
import fr.quanenix.agriculture.orion.message.Message;
import fr.quanenix.agriculture.orion.persistence.hibernate.farm.FarmDatabase;
import fr.quanenix.agriculture.orion.preference.query.QueryPreferenceModelObject;
import fr.quanenix.agriculture.orion.preference.query.QueryPreferenceService;
import fr.quanenix.agriculture.orion.preference.query.QueryPreferenceVisibilityForCommunity;
import fr.quanenix.agriculture.orion.query.Expression;
import fr.quanenix.agriculture.orion.query.expression.Disjunction;
import fr.quanenix.agriculture.orion.query.join.LeftOuterJoin;
import fr.quanenix.agriculture.orion.query.operator.IsNull;
import fr.quanenix.agriculture.orion.query.operator.StartsWith;

import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Préférences de requête : le formulaire de requête des exploitations (farmQueryForm, sa liste farmList, la liste
 * de ses préférences farmQueryPreferences) et les pages de gestion (queryPreferenceManagement) et de partage
 * (queryPreferenceCommunities), joints comme une page les joint ; les actions traitées par le gestionnaire de
 * navigation ; les préférences gardées sur PostgreSQL par le service du noyau.
 * <p>
 * Alice administre « Vergers du Sud » (où Bob est membre) et est membre de « Coopérative ». Carol n'est d'aucune.
 */
public class QueryPreferenceTest {

    /**
     * Bean name of the form controller, also passed to the preference service as the form
     * identifier, so service lookups find the preferences this form saved.
     */
    private static final String FORM = "farmQueryForm";

    private static FarmContext farms;

    private Member alice;
    private Member bob;
    private Member carol;

    /** La page du formulaire : le formulaire, la liste qui l'écoute, la liste de ses préférences. */
    private QueryFormPreferenceController form;
    private ListController list;
    private ListController preferences;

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
    public void membersAndCommunities() throws Exception {
        // Clearing before seeding gives every test the same farms and no preferences left over
        // from an earlier test.
        PreferenceFixture.clear(farms);
        PreferenceFixture.saveFarms(farms);
        alice = member("alice");
        bob = member("bob");
        carol = member("carol");
        Community south = community("Vergers du Sud");
        south.addAdministrator(alice);
        south.addMember(bob);
        Community coop = community("Coopérative");
        coop.addMember(alice);
        // The members and communities are persisted before acting as alice, so the visibility and
        // membership checks in the tests find them in the database.
        PreferenceFixture.save(farms, alice, bob, carol, south, coop);
        // Acting as alice before opening the form means the preference list and any default
        // preference are loaded for her.
        PreferenceFixture.actAs(farms, alice);
        openForm();
    }

    /** Affiche la page du formulaire, comme son composant : initialisation, liste inscrite, requête initiale. */
    private void openForm() throws Exception {
        // The order matters: the list must be a listener before the initial query is fired, or it
        // would not receive the query's rows.
        form = farms.controller(FORM);
        list = farms.controller("farmList");
        form.addControllerListener(list);
        preferences = (ListController) farms.getKernel().getBean("farmQueryPreferences");
        // The preference list becomes a child of the form and is initialized before the form's
        // initial query, which is where a default preference gets applied, as
        // theDefaultPreferenceIsAppliedWhenTheFormOpens shows.
        form.addController(preferences);
        preferences.processControllerEvent(new ControllerEvent(preferences, "do initialize", null));
        form.processControllerEvent(new ControllerEvent(form, "initialize qfc query", null));
    }

    private HeadlessQueryFormView view() {
        return (HeadlessQueryFormView) form.getView();
    }

    private QueryPreferenceModelObject preferenceObject() {
        return form.getQueryFormModel().getQueryPreferenceModelObject();
    }

    /** Noms commençant par T ou par V : Tilleuls, Verger. */
    private static Expression inTOrV() {
        // Both criteria are on the farm's own name with no alias, unlike parcel criteria, which
        // use the "p" alias with a join; over the seeded farms the result is Tilleuls and Verger.
        return junction(new Disjunction(), is(null, "name", new StartsWith(), "T"), is(null, "name", new StartsWith(), "V"));
    }

    /** L'utilisateur saisit ses critères, nomme la préférence et l'enregistre. */
    private Object saveAs(String name, Expression expression, LeftOuterJoin... joins) throws Exception {
        // The criteria go into the headless view rather than the model, because the save action
        // reads what the view holds, as the real page would.
        view().enter(expression, joins);
        preferenceObject().setPreferenceName(name);
        // Returns the navigation outcome: null for a plain save, or
        // "ConfirmationActionWithWarnings" when a rule such as name unicity asks for confirmation.
        return farms.process(farms.action("saveQueryPreferenceAction", form));
    }

    private Object execute() throws Exception {
        return farms.process(farms.action("executeQueryAction", form));
    }

    private List<String> messages() {
        List<String> texts = new ArrayList<String>();
        for (Message message : farms.getSession().getMessenger().getAllMessages()) {
            // Each entry is "SEVERITY text", for example "INFO " followed by the save message, so
            // the assertions check the level as well as the text.
            texts.add(message.getSeverity() + " " + message.getText());
        }
        // Draining the messenger after reading keeps one action's messages out of the next check.
        farms.getSession().getMessenger().clear();
        return texts;
    }

    /** La page de gestion, atteinte depuis le formulaire (la transition porte son modèle). */
    private QueryPreferenceManagementListController manage() throws Exception {
        farms.process(farms.action("managePreferencesAction", form));
        // The controller is fetched only after the action, because the transition is what hands
        // the management page its model.
        return farms.controller("queryPreferenceManagement");
    }

    private QueryPreferenceService service() {
        return (QueryPreferenceService) farms.getKernel().getBean(QueryPreferenceService.class.getName());
    }

    @Test
    public void aQuerySavedUnderANameReadsBackAndIsAppliedToTheForm() throws Exception {
        assertNull(saveAs("En T ou V", inTOrV()));

        // A successful save leaves exactly one message, at INFO level.
        assertEquals(List.of("INFO " + Messages.getMessage("message.Messages.saveActionOk")), messages());
        // Exactly one row of kind QUERY shows the preference itself was written, and written once.
        assertEquals(1L, FarmDatabase.queryForValue("select count(*) from orion_preference where kind = 'QUERY'"));
        assertEquals(List.of("En T ou V"), names(preferences.getListModel().getObjects()));
        // The query is kept as marshalled XML, so the reloaded query can be compared by content
        // even though it is a different object.
        String savedXml = PreferenceHelper.marshall(form.getQuery());

        // une autre visite : session Hibernate vidée, formulaire vierge, préférence choisie dans la liste
        farms.getSession().getDefaultPersistenceService().clearSyncStatements();
        openForm();
        // The fresh form starts with no criteria, so anything seen after loading comes from the
        // stored preference.
        assertNull(view().getExpression());
        QueryPreference chosen = (QueryPreference) preferences.getListModel().getObjects().iterator().next();
        preferenceObject().setCurrentQueryPreference(chosen);
        farms.process(farms.action("loadAndApplyPreferenceAction", form));

        assertEquals(savedXml, PreferenceHelper.marshall(form.getQuery()));
        assertEquals("En T ou V", preferenceObject().getPreferenceName());
        // The form keeps the very object chosen in the list as its current preference, not a copy
        // read back.
        assertSame(chosen, preferenceObject().getCurrentQueryPreference());
        execute();
        // Executing the applied query gives the same rows the saved criteria select: Tilleuls and
        // Verger.
        assertEquals(List.of("Tilleuls", "Verger"), names(list.getListModel().getObjects()));
    }

    /**
     * Modifier une préférence : choisie dans la page de gestion, elle est rendue au formulaire, qui la réapplique ;
     * enregistrée sous son nom, la règle d'unicité avertit que le nom est pris, et la confirmation la met à jour.
     */
    @Test
    public void aNameAlreadyTakenIsWarnedAndTheConfirmedSaveModifiesThePreference() throws Exception {
        saveAs("Mes fermes", inTOrV());
        QueryPreferenceManagementListController management = manage();
        assertEquals(List.of("Mes fermes"), names(management.getListModel().getObjects()));
        // Index 0 is the only preference in the management list, the one just saved.
        management.forceSelection(List.of(0));
        farms.process(farms.action("backToModifyPreferenceAction", management));

        // These two events replay what the form page does when it is shown again, so the
        // preference handed back is applied to the model and the view.
        form.processControllerEvent(new ControllerEvent(form, "do initialize", null));
        form.processControllerEvent(new ControllerEvent(form, "initialize qfc query", null));
        assertEquals("Mes fermes", preferenceObject().getPreferenceName());
        assertEquals(PreferenceHelper.marshall(inTOrV()), PreferenceHelper.marshall(view().getExpression()));

        // Clears the earlier save's INFO message, so the contains check below only sees what the
        // second save produced.
        messages();
        // New criteria under the same name: farms with no parcel, through a left outer join on
        // parcels and a null parcel reference.
        Object outcome = saveAs("Mes fermes", is("p", "reference", new IsNull(), null),
                new LeftOuterJoin(null, "parcels", "p", false));
        // A name already taken does not save at once; it returns the confirmation outcome with a
        // warning.
        assertEquals("ConfirmationActionWithWarnings", outcome);
        assertTrue(messages().contains("WARN " + Messages.getMessage("QueryPreferenceNameUnicityRule.warning.message")));
        QueryPreference unchanged = service().getCurrentUserQueryPreferenceByName("Mes fermes", FORM);
        // The stored query still has the old criteria, so the warning stopped the write until it
        // is confirmed.
        assertEquals(PreferenceHelper.marshall(inTOrV()), PreferenceHelper.marshall(unchanged.getQuery().getExpression()));

        // Running the same save action a second time is the confirmation, and this time it writes.
        farms.process(farms.action("saveQueryPreferenceAction", form));
        farms.getSession().getDefaultPersistenceService().clearSyncStatements();
        // Still one preference row in total: the confirmed save updated the existing one instead
        // of adding a second.
        assertEquals(1L, FarmDatabase.queryForValue("select count(*) from orion_preference"));
        QueryPreference modified = service().getCurrentUserQueryPreferenceByName("Mes fermes", FORM);
        // The list is queried directly with the stored query, so the rows prove what was
        // persisted, not what the form still holds.
        list.processControllerEvent(new ControllerEvent(form, "do query", modified.getQuery()));
        // Grange, Moulin and Source are the farms without parcels, so the stored query now holds
        // the new criteria.
        assertEquals(List.of("Grange", "Moulin", "Source"), names(list.getListModel().getObjects()));
    }

    @Test
    public void theDefaultPreferenceIsAppliedWhenTheFormOpens() throws Exception {
        saveAs("En T ou V", inTOrV());
        saveAs("Sans parcelle", is("p", "reference", new IsNull(), null), new LeftOuterJoin(null, "parcels", "p", false));
        QueryPreferenceManagementListController management = manage();
        // The management list follows save order here, so index 1 is the "Sans parcelle"
        // preference.
        assertEquals(List.of("En T ou V", "Sans parcelle"), names(management.getListModel().getObjects()));
        management.forceSelection(List.of(1));
        farms.process(farms.action("selectDefaultPreferenceAction", management));
        assertTrue(((QueryPreference) management.getListModel().getObjectAt(1)).getIsCurrentUserDefault());

        openForm();
        // Reopening the form applies the default, which sets its name on the preference model
        // without any load action.
        assertEquals("Sans parcelle", preferenceObject().getPreferenceName());
        execute();
        // These are the farms without parcels, the default's criteria.
        assertEquals(List.of("Grange", "Moulin", "Source"), names(list.getListModel().getObjects()));

        // une autre préférence devient celle par défaut à la place de la première ; Bob n'en a pas
        management.forceSelection(List.of(0));
        farms.process(farms.action("selectDefaultPreferenceAction", management));
        assertEquals("En T ou V", service().getCurrentUserDefaultPreference(FORM).getName());
        // One row in the member default table: choosing another default replaces alice's previous
        // one rather than adding to it.
        assertEquals(1L, FarmDatabase.queryForValue("select count(*) from orion_member_default_query_pref"));
        PreferenceFixture.actAs(farms, bob);
        openForm();
        // Bob has no default of his own, and alice's default is not applied to him, so his form
        // opens with no preference name.
        assertNull(preferenceObject().getPreferenceName());
    }

    /**
     * Partager : la page des communautés d'Alice coche celles qui voient la préférence ; les membres d'une communauté
     * cochée la trouvent parmi les préférences du formulaire, pas les autres.
     */
    @Test
    public void aPreferenceSharedWithACommunityIsSeenByItsMembers() throws Exception {
        saveAs("En T ou V", inTOrV());
        QueryPreferenceManagementListController management = manage();
        management.forceSelection(List.of(0));
        QueryVisibilityForCommunityListController communities = share(management);
        // Alice is administrator of one community and a member of the other, and both are offered
        // for sharing.
        assertEquals(List.of("Coopérative", "Vergers du Sud"), communityNames(communities));
        // Nothing is checked before the first share, so a new preference starts visible to no
        // community.
        assertEquals(0, communities.getSelection().size());

        ((HeadlessListView) communities.getView()).check(0, 1);
        farms.process(farms.action("saveVisibilityAction", communities));
        // One link row per checked community: two rows for two communities.
        assertEquals(2L, FarmDatabase.queryForValue("select count(*) from orion_query_preference_community"));

        PreferenceFixture.actAs(farms, bob);
        // Bob, a member of the south community, finds the shared preference among the form's
        // preferences.
        assertEquals(List.of("En T ou V"), names(service().getAllQueryPreferencesForQueryForm(FORM)));
        // The management list stays empty for bob: he can use a shared preference but it is not
        // his to manage.
        assertTrue(service().getQueryPreferencesForManagement(FORM).isEmpty());
        PreferenceFixture.actAs(farms, carol);
        // Carol belongs to no community, so no shared preference reaches her.
        assertTrue(service().getAllQueryPreferencesForQueryForm(FORM).isEmpty());

        // Alice ne la partage plus qu'avec la Coopérative
        PreferenceFixture.actAs(farms, alice);
        communities = share(management);
        // Reopening the sharing page shows the stored visibility as the two checked rows.
        assertEquals(List.of(0, 1), List.of(((HeadlessListView) communities.getView()).getSelectedRows()));
        ((HeadlessListView) communities.getView()).check(0);
        farms.process(farms.action("saveVisibilityAction", communities));
        // Unchecking a community deletes its link row, leaving one.
        assertEquals(1L, FarmDatabase.queryForValue("select count(*) from orion_query_preference_community"));
        PreferenceFixture.actAs(farms, bob);
        // Bob loses the preference as soon as the south community is no longer linked.
        assertTrue(service().getAllQueryPreferencesForQueryForm(FORM).isEmpty());
    }

    private QueryVisibilityForCommunityListController share(Controller management) throws Exception {
        farms.process(farms.action("shareAction", management));
        // As with management, the controller is taken after the action, because the transition
        // gives the sharing page its model.
        return farms.controller("queryPreferenceCommunities");
    }

    private static List<String> communityNames(ListController communities) {
        List<String> names = new ArrayList<String>();
        for (Object visibility : communities.getListModel().getObjects()) {
            // Each row is a preference-to-community visibility, shown here by its community name.
            names.add(((QueryPreferenceVisibilityForCommunity) visibility).getCommunityName());
        }
        return names;
    }

    /** Sans nom, ou sans membre connecté, rien n'est enregistré et l'utilisateur le lit. */
    @Test
    public void aPreferenceWithoutNameOrWithoutMemberIsRefused() throws Exception {
        // A name of only spaces is treated as missing: the outcome is still null but nothing is
        // written.
        assertNull(saveAs("  ", inTOrV()));
        assertEquals(List.of("ERROR " + Messages.getMessage("preference.PreferenceableService.nameRequired")), messages());

        // With no current member the save is refused for lack of an owner, even with a valid name.
        PreferenceFixture.actAs(farms, null);
        assertNull(saveAs("En T ou V", inTOrV()));
        assertEquals(List.of("ERROR " + Messages.getMessage("preference.PreferenceableService.noCurrentMember")),
                messages());
        // Neither refused save wrote a row.
        assertEquals(0L, FarmDatabase.queryForValue("select count(*) from orion_preference"));
        // The form's preference list stays empty as well.
        assertFalse(preferences.getListModel().getObjects().iterator().hasNext());
    }
}
