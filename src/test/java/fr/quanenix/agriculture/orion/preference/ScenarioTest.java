/*
 * Runs the farm scenario form end to end: a scenario is an ordered list of items, each a saved
 * query or another scenario, combined with the items before it by a junction. Before each test,
 * alice's three query preferences are saved directly through the query preference service and the
 * scenario form page is opened. The tests add items, execute the combined query and check the
 * rows, then save, reload, duplicate, hide, share and set a default scenario. Outcomes are checked
 * through the farm list's rows, the scenario list, the messenger and database row counts.
 */
package fr.quanenix.agriculture.orion.preference;

import static fr.quanenix.agriculture.orion.preference.PreferenceFixture.community;
import static fr.quanenix.agriculture.orion.preference.PreferenceFixture.is;
import static fr.quanenix.agriculture.orion.preference.PreferenceFixture.junction;
import static fr.quanenix.agriculture.orion.preference.PreferenceFixture.member;
import static fr.quanenix.agriculture.orion.preference.PreferenceFixture.names;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import fr.quanenix.agriculture.orion.controller.FarmContext;
import fr.quanenix.agriculture.orion.controller.list.ListController;
import fr.quanenix.agriculture.orion.controller.preference.PreferenceManagementListController;
import fr.quanenix.agriculture.orion.controller.scenario.ScenarioFormController;
import fr.quanenix.agriculture.orion.event.ControllerEvent;
import fr.quanenix.agriculture.orion.i18n.Messages;
import fr.quanenix.agriculture.orion.message.Message;
import fr.quanenix.agriculture.orion.persistence.hibernate.farm.FarmDatabase;
import fr.quanenix.agriculture.orion.preference.query.QueryPreferenceService;
import fr.quanenix.agriculture.orion.query.Query;
import fr.quanenix.agriculture.orion.query.expression.Disjunction;
import fr.quanenix.agriculture.orion.query.expression.Intersection;
import fr.quanenix.agriculture.orion.query.expression.Union;
import fr.quanenix.agriculture.orion.query.join.InnerJoin;
import fr.quanenix.agriculture.orion.query.join.LeftOuterJoin;
import fr.quanenix.agriculture.orion.query.operator.GreaterThan;
import fr.quanenix.agriculture.orion.query.operator.IsNull;
import fr.quanenix.agriculture.orion.query.operator.StartsWith;
import fr.quanenix.agriculture.orion.scenario.Scenario;
import fr.quanenix.agriculture.orion.scenario.ScenarioEntity;
import fr.quanenix.agriculture.orion.scenario.ScenarioItem;
import fr.quanenix.agriculture.orion.scenario.ScenarioService;
import fr.quanenix.agriculture.orion.scenario.ScenarioVisibilityForCommunity;
import fr.quanenix.agriculture.orion.persistence.hibernate.farm.Farm;

import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Scénarios : le formulaire de scénario des exploitations (farmScenarioForm, la liste farmList qui l'écoute, la
 * liste de ses scénarios farmScenarios) et la page de gestion des scénarios (scenarioManagement), joints comme une
 * page les joint ; les scénarios gardés sur PostgreSQL par le service du noyau.
 * <p>
 * Les requêtes enregistrées d'Alice : « En T ou V » (Tilleuls, Verger), « Grande parcelle » (une parcelle de plus de
 * 150 : Verger), « Sans parcelle » (Grange, Moulin, Source).
 */
public class ScenarioTest {

    /**
     * The scenario form's bean name, also its identifier for the scenario list and for management.
     */
    private static final String FORM = "farmScenarioForm";

    private static FarmContext farms;

    private Member alice;

    /**
     * The three saved queries that scenario items refer to; their rows are listed in the class
     * comment.
     */
    private QueryPreference inTOrV;
    private QueryPreference largeParcel;
    private QueryPreference withoutParcel;

    private ScenarioFormController form;
    private ListController list;
    private ListController scenarios;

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
    public void savedQueries() throws Exception {
        // Clearing and reseeding gives every test the same farms and no leftover scenarios or
        // preferences.
        PreferenceFixture.clear(farms);
        PreferenceFixture.saveFarms(farms);
        alice = member("alice");
        PreferenceFixture.save(farms, alice);
        // The queries are saved as alice, so she owns them, and the scenario form later lists
        // scenarios for her.
        PreferenceFixture.actAs(farms, alice);
        QueryPreferenceService queries = (QueryPreferenceService) farms.getKernel().getBean(
                QueryPreferenceService.class.getName());
        // The queries are saved under the query form's identifier, not this scenario form's, since
        // they belong to the query form; scenarios only refer to them.
        inTOrV = queries.saveNewQueryPreference("En T ou V", query(junction(new Disjunction(),
                is(null, "name", new StartsWith(), "T"), is(null, "name", new StartsWith(), "V"))), "farmQueryForm");
        Query large = query(is("p", "area", new GreaterThan(), 150));
        // An inner join keeps only farms that have a parcel over 150, so this query selects Verger
        // alone.
        large.getJoins().add(new InnerJoin(null, "parcels", "p", false));
        largeParcel = queries.saveNewQueryPreference("Grande parcelle", large, "farmQueryForm");
        Query without = query(is("p", "reference", new IsNull(), null));
        // A left outer join keeps farms with no parcel, and the null reference test keeps only
        // those: Grange, Moulin and Source.
        without.getJoins().add(new LeftOuterJoin(null, "parcels", "p", false));
        withoutParcel = queries.saveNewQueryPreference("Sans parcelle", without, "farmQueryForm");
        openForm();
    }

    private static Query query(fr.quanenix.agriculture.orion.query.Expression expression) {
        // Every query here targets Farm, so the combined scenario query returns farms that the
        // farm list can show.
        Query query = new Query(Farm.class);
        query.setExpression(expression);
        return query;
    }

    /** Affiche la page du formulaire de scénario, comme son composant. */
    private void openForm() throws Exception {
        form = farms.controller(FORM);
        list = farms.controller("farmList");
        // The farm list must listen before the initial query is fired, or it would not receive the
        // executed rows.
        form.addControllerListener(list);
        scenarios = (ListController) farms.getKernel().getBean("farmScenarios");
        form.addController(scenarios);
        scenarios.processControllerEvent(new ControllerEvent(scenarios, "do initialize", null));
        // The scenario list is initialized before this event, which is where a default scenario is
        // applied, as the default check at the end of the second test shows.
        form.processControllerEvent(new ControllerEvent(form, "initialize qfc query", null));
    }

    /** L'utilisateur ajoute un élément au scénario, y choisit une requête (ou un scénario) et sa jonction. */
    private void add(ScenarioEntity entity, Object junction) throws Exception {
        // The add action appends an empty item, which is then filled in here the way the page's
        // fields would fill it.
        farms.process(farms.action("addScenarioItemAction", form));
        List<ScenarioItem> items = form.getScenarioModel().getScenarioItems();
        // The new item is the last one in the list.
        ScenarioItem item = items.get(items.size() - 1);
        item.setScenarioEntity(entity);
        // The item stores the junction as an integer code taken from the junction object's
        // hashCode; null is kept for the first item, which combines with nothing before it.
        item.setJunctionCode(junction == null ? null : junction.hashCode());
    }

    private List<String> execute() throws Exception {
        farms.process(farms.action("executeScenarioAction", form));
        // The rows come from the listening farm list, which the execute action fills with the
        // combined query's result.
        return names(list.getListModel().getObjects());
    }

    private Object saveAs(String name) throws Exception {
        // The scenario is named through the form's preference object before the save action runs.
        form.getScenarioModel().getPreferenceObject().setPreferenceName(name);
        // Returns the navigation outcome, such as "ConfirmationActionWithWarnings" when the name
        // is already taken.
        return farms.process(farms.action("saveScenarioAction", form));
    }

    private List<String> messages() {
        List<String> texts = new ArrayList<String>();
        // Each entry is "SEVERITY text", so the assertions check the level as well as the text.
        for (Message message : farms.getSession().getMessenger().getAllMessages()) {
            texts.add(message.getSeverity() + " " + message.getText());
        }
        // Draining the messenger keeps one action's messages out of the next check.
        farms.getSession().getMessenger().clear();
        return texts;
    }

    /**
     * Trois éléments : « En T ou V », union « Sans parcelle », intersection « Grande parcelle » ; le dernier élément
     * porte la jonction qui le combine aux précédents : (T ou V ∪ sans parcelle) ∩ grande parcelle. Supprimer un élément
     * change la requête exécutée ; un scénario enregistré devient l'élément d'un autre.
     */
    @Test
    public void itemsCombinedWithJunctionsGiveTheRowsOfTheExecutedQuery() throws Exception {
        add(inTOrV, null);
        add(withoutParcel, new Union());
        add(largeParcel, new Intersection());
        // Items are numbered in order from 0.
        assertEquals(List.of(0, 1, 2), indexes());
        // Tracing the combination: Tilleuls and Verger, union Grange, Moulin and Source gives five
        // farms, and the intersection with the large-parcel query (Verger only) leaves Verger.
        assertEquals(List.of("Verger"), execute());

        // Deletion acts on the items marked selected, here only the last item, the intersection.
        form.getScenarioModel().getScenarioItems().get(2).setSelected(true);
        farms.process(farms.action("deleteScenarioItemAction", form));
        // The remaining items are renumbered 0 and 1.
        assertEquals(List.of(0, 1), indexes());
        // Without the intersection, the result is the five farms of the union.
        assertEquals(List.of("Grange", "Moulin", "Source", "Tilleuls", "Verger"), execute());

        saveAs("Tout");
        farms.process(farms.action("resetQueryAction", form));
        // Reset empties the items but not the saved scenarios, so "Tout" is still in the scenario
        // list.
        assertTrue(form.getScenarioModel().getScenarioItems().isEmpty());
        // The saved scenario "Tout", the only one in the list, becomes the entity of a new item.
        Scenario all = (Scenario) scenarios.getListModel().getObjectAt(0);
        add(all, null);
        add(largeParcel, new Intersection());
        // The five farms of "Tout", intersected with the large-parcel query, leave Verger.
        assertEquals(List.of("Verger"), execute());
        saveAs("Verger seul");
        // Only the second scenario's first item is of kind SCENARIO: the saved scenario refers to
        // "Tout" rather than copying its items.
        assertEquals(1L, FarmDatabase.queryForValue("select count(*) from orion_scenario_item where kind = 'SCENARIO'"));
    }

    private List<Integer> indexes() {
        List<Integer> indexes = new ArrayList<Integer>();
        for (ScenarioItem item : form.getScenarioModel().getScenarioItems()) {
            indexes.add(item.getIndex());
        }
        return indexes;
    }

    /**
     * Enregistrer, relire et appliquer (la liste des scénarios du formulaire), nom déjà pris, dupliquer, masquer puis
     * afficher, choisir le scénario par défaut dans la page de gestion.
     */
    @Test
    public void aScenarioIsSavedAppliedDuplicatedHiddenAndSetAsDefault() throws Exception {
        add(inTOrV, null);
        add(withoutParcel, new Union());
        // A new name saves with a null outcome, with no confirmation step.
        assertEquals(null, saveAs("Tout"));
        assertEquals(List.of("Tout"), names(scenarios.getListModel().getObjects()));
        // One row per item: two items, two rows.
        assertEquals(2L, FarmDatabase.queryForValue("select count(*) from orion_scenario_item"));

        // une autre visite : session Hibernate vidée, formulaire remis à zéro, scénario choisi dans la liste
        farms.getSession().getDefaultPersistenceService().clearSyncStatements();
        openForm();
        // Reset clears any default or leftover items, so the two items counted below come from
        // loading "Tout".
        farms.process(farms.action("resetQueryAction", form));
        Scenario chosen = (Scenario) scenarios.getListModel().getObjectAt(0);
        // Loading applies the object set as current on the preference object, here the scenario
        // picked from the list.
        form.getScenarioModel().getPreferenceObject().setCurrentSelectedObject(chosen);
        farms.process(farms.action("loadAndApplyPreferenceAction", form));
        assertEquals("Tout", form.getScenarioModel().getPreferenceObject().getPreferenceName());
        assertEquals(2, form.getScenarioModel().getScenarioItems().size());
        // The reloaded items give the same union of five farms.
        assertEquals(List.of("Grange", "Moulin", "Source", "Tilleuls", "Verger"), execute());

        messages();
        // The form's current scenario is "Tout", so saving under that name again asks for
        // confirmation with the name unicity warning.
        assertEquals("ConfirmationActionWithWarnings", saveAs("Tout"));
        assertTrue(messages().contains("WARN " + Messages.getMessage("QueryPreferenceNameUnicityRule.warning.message")));

        farms.process(farms.action("duplicateScenarioAction", form));
        String copy = Messages.getMessage("scenario.ScenarioService.copyName", new Object[] {"Tout"});
        // The copy's name comes from the copy message built with the original name, and it is
        // listed after the original.
        assertEquals(List.of("Tout", copy), names(scenarios.getListModel().getObjects()));
        // Duplicating copies the items: two more rows, four in all.
        assertEquals(4L, FarmDatabase.queryForValue("select count(*) from orion_scenario_item"));

        // la copie, scénario courant du formulaire, masquée puis affichée
        farms.process(farms.action("hideOrDisplayScenarioAction", form));
        // A hidden scenario leaves the form's list but stays in management, as the next check
        // shows.
        assertEquals(List.of("Tout"), names(scenarios.getListModel().getObjects()));
        PreferenceManagementListController management = manage();
        // The management page lists the hidden copy, so it can still be managed.
        assertEquals(List.of("Tout", copy), names(management.getListModel().getObjects()));
        // The same action on a hidden scenario displays it again.
        farms.process(farms.action("hideOrDisplayScenarioAction", form));
        assertEquals(List.of("Tout", copy), names(scenarios.getListModel().getObjects()));

        // la copie devient le scénario par défaut : appliquée à l'ouverture du formulaire
        management.forceSelection(List.of(1));
        farms.process(farms.action("selectDefaultPreferenceAction", management));
        openForm();
        // Reopening the form applies the default scenario, setting its name and items.
        assertEquals(copy, form.getScenarioModel().getPreferenceObject().getPreferenceName());
        // The copy has the same items as "Tout", so it yields the same five farms.
        assertEquals(List.of("Grange", "Moulin", "Source", "Tilleuls", "Verger"), execute());
    }

    private PreferenceManagementListController manage() throws Exception {
        farms.process(farms.action("managePreferencesAction", form));
        // The controller is taken after the action, because the transition gives the management
        // page its model.
        return farms.controller("scenarioManagement");
    }

    /**
     * Alice partage un scénario avec « Vergers du Sud » (la communauté cochée parmi les siennes) : Bob, qui en est
     * membre, le trouve dans la liste du formulaire ; masqué par Bob, il reste affiché pour Alice.
     */
    @Test
    public void aScenarioSharedWithACommunityIsListedForItsMembers() throws Exception {
        Member bob = member("bob");
        Community south = community("Vergers du Sud");
        // Alice administers the community, so it is among her communities offered for sharing.
        south.addAdministrator(alice);
        south.addMember(bob);
        // Bob and the community are persisted before the scenario is shared, so the sharing lookup
        // can find them.
        PreferenceFixture.save(farms, bob, south);
        add(inTOrV, null);
        saveAs("En T ou V seul");
        // After a save, the form's current object is the scenario just saved.
        Scenario scenario = (Scenario) form.getScenarioModel().getPreferenceObject().getCurrentSelectedObject();
        ScenarioService service = (ScenarioService) farms.getKernel().getBean(ScenarioService.class.getName());
        List<ScenarioVisibilityForCommunity> visibilities = service.getCurrentUserCommunitiesVisibilityForScenario(scenario);
        // The community alice administers is the first, and only, one offered for this scenario.
        assertEquals("Vergers du Sud", visibilities.get(0).getCommunityName());
        assertFalse(visibilities.get(0).isVisible());
        service.saveCommunitiesIntoScenario(scenario, visibilities);
        assertEquals(1L, FarmDatabase.queryForValue("select count(*) from orion_scenario_community"));

        PreferenceFixture.actAs(farms, bob);
        openForm();
        // Bob finds alice's scenario in his own form's list through his membership of the
        // community.
        assertEquals(List.of("En T ou V seul"), names(scenarios.getListModel().getObjects()));
        // Hiding acts on the form's current scenario, so the shared one is made current first.
        form.getScenarioModel().getPreferenceObject().setCurrentSelectedObject(scenarios.getListModel().getObjectAt(0));
        farms.process(farms.action("hideOrDisplayScenarioAction", form));
        // Once bob has hidden it, his list is empty.
        assertTrue(scenarios.getListModel().getObjects().isEmpty());

        PreferenceFixture.actAs(farms, alice);
        openForm();
        // Hiding is per member: the scenario is still listed for alice.
        assertEquals(List.of("En T ou V seul"), names(scenarios.getListModel().getObjects()));
    }

    /** Exécuter un scénario dont un élément n'a ni requête ni scénario est refusé ; cet élément n'est pas enregistré. */
    @Test
    public void anItemWithoutQueryIsRefusedAtExecutionAndNotSaved() throws Exception {
        add(inTOrV, null);
        // A null entity leaves the second item with neither a query nor a scenario.
        add(null, new Union());
        farms.process(farms.action("executeScenarioAction", form));
        // Execution refuses the whole scenario with one error message, instead of ignoring the
        // empty item.
        assertEquals(List.of("ERROR " + Messages.getMessage("action.query.ExecuteScenarioAction.emptyExpression")),
                messages());

        saveAs("Incomplet");
        // One item row: the save keeps the complete item and drops the empty one.
        assertEquals(1L, FarmDatabase.queryForValue("select count(*) from orion_scenario_item"));
    }
}
