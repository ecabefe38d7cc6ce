/*
 * Drives the query, preference, community and scenario pages of the running web application over
 * HTTP as a browser would, checking both the rendered HTML and the rows left in PostgreSQL. Class
 * setup starts the embedded Jetty server, reaches the application and the Hibernate persistence
 * factory through the web app's servlet context, and saves farms, members, communities and saved
 * queries. Class teardown deletes, with plain JDBC, every row that carries the run suffix, then
 * stops the server. Each Browser keeps a session cookie, the current page, its form action path
 * and the fields it will post; a click posts those fields and rebuilds them from the response. The
 * suffix RUN must match in data setup, page parsing and cleanup.
 */
package fr.quanenix.agriculture.orion.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import fr.quanenix.agriculture.example.business.Farm;
import fr.quanenix.agriculture.example.business.Person;
import fr.quanenix.agriculture.orion.Context;
import fr.quanenix.agriculture.orion.DefaultApplication;
import fr.quanenix.agriculture.orion.context.ApplicationSession;
import fr.quanenix.agriculture.orion.context.DefaultApplicationSession;
import fr.quanenix.agriculture.orion.factory.hibernate.BaseHibernatePersistenceServiceFactory;
import fr.quanenix.agriculture.orion.helper.OrionHelper;
import fr.quanenix.agriculture.orion.helper.PreferenceHelper;
import fr.quanenix.agriculture.orion.preference.Community;
import fr.quanenix.agriculture.orion.preference.Member;
import fr.quanenix.agriculture.orion.preference.Preference;
import fr.quanenix.agriculture.orion.preference.QueryPreference;
import fr.quanenix.agriculture.orion.query.Criterion;
import fr.quanenix.agriculture.orion.query.Operator;
import fr.quanenix.agriculture.orion.query.Parameter;
import fr.quanenix.agriculture.orion.query.Query;
import fr.quanenix.agriculture.orion.query.expression.SimpleExpression;
import fr.quanenix.agriculture.orion.query.join.InnerJoin;
import fr.quanenix.agriculture.orion.query.operator.GreaterEqualsThan;
import fr.quanenix.agriculture.orion.query.operator.In;
import fr.quanenix.agriculture.orion.query.operator.IsTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.webapp.WebAppContext;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Dans le programme démarré comme par mvn jetty:run (Jetty sur 127.0.0.1, port libre ; PostgreSQL de
 * scripts/servers) : les pages query/ parcourues comme un navigateur les parcourt (champs du formulaire, état de la vue,
 * bouton cliqué). Les exploitations, membres et communautés de l'essai portent un suffixe propre à l'essai (ceux des
 * autres pages peuvent être dans la base : les exploitations lues sont filtrées sur ce suffixe) ; le propriétaire des
 * préférences d'une session est le membre que la session applicative donne (positionné ici comme après la connexion de
 * l'utilisateur de ce nom).
 */
public class QueryPagesTest {

    /** Suffixe des données de l'essai. */
    private static final String RUN = "w8" + Long.toString(System.currentTimeMillis() % 1000000000L, 36);

    /**
     * Set once by class setup; teardown tests it for null, so a failed startup skips both cleanup
     * and stop.
     */
    private static Server server;

    /**
     * Scheme, host and port of the running server, prefixed to every request path in load.
     */
    private static String base;

    /**
     * The servlet context of this handler carries the application and kernel attributes read by
     * application() and factory().
     */
    private static WebAppContext webApp;

    /**
     * The server must be started before saveData, because saveData reaches the application and
     * persistence factory through webApp's servlet context.
     */
    @BeforeClass
    public static void startServerAndSaveData() throws Exception {
        server = JsfBrowser.startServer();
        // The cast relies on the server's top handler being the web app context itself.
        webApp = (WebAppContext) server.getHandler();
        base = JsfBrowser.baseOf(server);
        saveData();
    }

    @AfterClass
    public static void removeDataAndStopServer() throws Exception {
        // removeData runs inside try so that the server is stopped even when one of the deletes
        // throws.
        try {
            if (server != null) {
                removeData();
            }
        } finally {
            if (server != null) {
                server.stop();
            }
        }
    }

    // ------------------------------------------------------------------------
    // Recherche
    // ------------------------------------------------------------------------

    /**
     * Opérateurs (casse, parmi et hors de, unaire dans une disjonction fixe), tri choisi ; recherche avancée (jointure
     * des parcelles, jonction choisie) exécutée et effacée par ses actions "et retour".
     */
    @Test
    public void aQueryFormBuildsItsQueryFromOperatorsJunctionsJoinAndOrders() throws Exception {
        // With no member the browser never goes through the home page and never gets an owner, so
        // no saved preference can apply and the page shows its blank form.
        Browser browser = new Browser(null);
        browser.get("/query/farms.xhtml");

        // "contient" ignores case, so "ILL" matches "Tilleuls" through its "ill"; the exact-case
        // variant on the next line finds nothing, because the name holds only the lowercase
        // letters.
        browser.select("f:opName", "contient").set("f:name-out", "ILL").click("f:execute");
        assertEquals(List.of("Tilleuls"), browser.farms());
        assertEquals("", browser.messages());
        // The name field still posts "ILL" because readFields rebuilt the fields from the
        // response, which re-renders the value typed before.
        browser.select("f:opName", "contient (casse exacte)").click("f:execute");
        assertEquals(List.of(), browser.farms());

        // ville parmi Lyon et Dijon, puis hors de Lyon et Dijon ou bio (disjonction fixe, opérateur unaire)
        browser.click("f:reset");
        // check appends to the field's value list, so "f:cities" is posted twice; Lyon gives
        // Grange and Source, Dijon gives Tilleuls.
        browser.select("f:opCity", "parmi").check("f:cities", "Lyon").check("f:cities", "Dijon").click("f:execute");
        assertEquals(List.of("Grange", "Source", "Tilleuls"), sorted(browser.farms()));
        // Cities outside Lyon and Dijon are Moulin (Nantes) and Verger (Avignon); organic farms
        // are Moulin and Tilleuls; their union gives the three names.
        browser.select("f:opCity", "hors de").select("f:opOrganic", "oui").click("f:execute");
        assertEquals(List.of("Moulin", "Tilleuls", "Verger"), sorted(browser.farms()));
        // trié par ville décroissante
        browser.select("f:order1By", "ville").set("f:order1Type", "false").click("f:execute");
        // This list is compared without sorting, so the order is checked: by city descending,
        // Nantes (Moulin), Dijon (Tilleuls), Avignon (Verger).
        assertEquals(List.of("Moulin", "Tilleuls", "Verger"), browser.farms());

        // recherche avancée : parcelle d'au moins 150 ou dont la référence commence par ...-ZA (l'une des conditions)
        browser.click("f:reset").click("f:advanced");
        // The page is passed as the assertion message so that a failure shows what was rendered.
        assertTrue(browser.page, browser.page.contains("Recherche avancée"));
        // Both conditions must hold on the joined parcels: only Tilleuls has a parcel with a "-ZA"
        // reference and an area of at least 150; Verger's 200 parcel is "-ZB".
        browser.set("f:minArea-out", "150").set("f:parcelReference-out", RUN + "-ZA").click("f:executeAndBack");
        assertTrue(browser.page.contains("Exploitations trouvées"));
        assertEquals(List.of("Tilleuls"), browser.farms());
        // With "any of these conditions", Verger qualifies through its 200 area and Tilleuls
        // through its reference, giving two farms.
        browser.click("f:advanced").select("f:parcelJunction-out", "l'une de ces conditions").click("f:executeAndBack");
        assertEquals(List.of("Tilleuls", "Verger"), sorted(browser.farms()));
        // resetAndBack clears the advanced and simple criteria, so all five farms of this run come
        // back and the name field is empty.
        browser.click("f:advanced").click("f:resetAndBack");
        assertEquals(List.of("Grange", "Moulin", "Source", "Tilleuls", "Verger"), sorted(browser.farms()));
        assertEquals("", browser.value("f:name-out"));
    }

    // ------------------------------------------------------------------------
    // Préférences, communautés
    // ------------------------------------------------------------------------

    /**
     * Alice enregistre sa recherche, l'enregistre de nouveau sous le même nom (avertissement, confirmé), l'applique, en
     * fait sa recherche par défaut (appliquée à sa prochaine visite) et la partage avec « Vergers du Sud » : Bob, qui en
     * est membre, la trouve, Carol non ; partagée avec aucune communauté, Bob ne la trouve plus.
     */
    @Test
    public void queryPreferencesAreSavedAppliedSetAsDefaultAndShared() throws Exception {
        // The name carries RUN, so it is unique to this run and removeData finds it through its
        // owner.
        String name = "Bio " + RUN;
        // A named member makes the first get pass through the home page and attach that member to
        // the new application session.
        Browser alice = new Browser("alice" + RUN);
        alice.get("/query/farms.xhtml");
        // The saved criteria are the name filter "T"; the replacement below uses different
        // criteria, so applying it later shows which one won.
        alice.set("f:name-out", "T").set("f:prefName", name).click("f:savePreference");
        assertTrue(alice.messages(), alice.messages().contains("L’enregistrement a été effectué."));
        assertTrue(alice.options("f:preferenceChoice-out").contains(name));

        // même nom : la règle d'unicité avertit, la confirmation remplace la recherche enregistrée
        alice.click("f:reset").select("f:opOrganic", "oui").set("f:prefName", name).click("f:savePreference");
        // The second save with the same name shows a warning page instead of saving; that page
        // must also offer the savePreference button clicked next, which confirms.
        assertTrue(alice.page, alice.page.contains("Nom déjà pris"));
        assertTrue(alice.messages(), alice.messages().contains("Une préférence portant ce nom existe déjà."));
        alice.click("f:savePreference");
        assertTrue(alice.page.contains("Exploitations trouvées"));
        // Exactly one query preference row for the member proves the confirmation replaced the
        // first record instead of adding a second.
        assertEquals(1L, count("select count(*) from orion_preference where kind = 'QUERY' and owner_id = "
                + memberId("alice" + RUN)));

        // appliquée depuis la liste des recherches enregistrées
        alice.click("f:reset");
        // After reset no option is marked selected, so selected falls back to the first option,
        // the placeholder label.
        assertEquals("(choisir une recherche)", alice.selected("f:preferenceChoice-out"));
        alice.select("f:preferenceChoice-out", name).click("f:applyPreference");
        // The applied preference holds the replacing criteria, organic "oui" with an empty name,
        // not the first "T" filter.
        assertEquals("oui", alice.selected("f:opOrganic"));
        assertEquals("", alice.value("f:name-out"));
        alice.click("f:execute");
        // Organic farms of this run: Moulin and Tilleuls.
        assertEquals(List.of("Moulin", "Tilleuls"), sorted(alice.farms()));

        // par défaut : appliquée et exécutée à la visite suivante
        alice.click("f:managePreferences").checkRow("preferenceTable", name).click("f:setDefault");
        // The name cell matches exactly; the row's text then holds "oui" once it is the default.
        assertTrue(alice.row("preferenceTable", name).contains("oui"));
        // A fresh Browser has no cookie, so the server opens a new HTTP session and a new
        // application session for the same member, as a later visit would.
        Browser nextVisit = new Browser("alice" + RUN);
        nextVisit.get("/query/farms.xhtml");
        // The default preference is applied on arrival: its name fills the preference name field
        // and its results are already listed without any click.
        assertEquals(name, nextVisit.value("f:prefName"));
        assertEquals(List.of("Moulin", "Tilleuls"), sorted(nextVisit.farms()));

        // partage avec les communautés d'Alice qu'elle coche
        alice.click("f:back").click("f:managePreferences").checkRow("preferenceTable", name).click("f:share");
        // Only this run's communities are kept; the member belongs to two of them but not to
        // "Jeunes", which is therefore absent.
        assertEquals(List.of("Coopérative " + RUN, "Vergers du Sud " + RUN), sorted(alice.rows("communityTable", RUN)));
        alice.checkRow("communityTable", "Vergers du Sud " + RUN).click("f:save");
        // rowChecked reads the fields rebuilt from the response, so it is true only if the server
        // re-rendered the box checked after saving.
        assertTrue(alice.rowChecked("communityTable", "Vergers du Sud " + RUN));
        Browser bob = new Browser("bob" + RUN);
        bob.get("/query/farms.xhtml");
        // The second member belongs to "Vergers du Sud", so the shared query appears in that
        // member's list; the third member does not belong and does not see it.
        assertTrue(bob.options("f:preferenceChoice-out").contains(name));
        Browser carol = new Browser("carol" + RUN);
        carol.get("/query/farms.xhtml");
        assertFalse(carol.options("f:preferenceChoice-out").contains(name));

        // la dernière communauté décochée : la recherche n'est plus partagée
        alice.uncheckRow("communityTable", "Vergers du Sud " + RUN).click("f:saveAndBack");
        // uncheckRow drops the box from the posted fields, as a browser omits an unchecked box, so
        // the save sees no community at all.
        assertTrue(alice.page.contains("Mes recherches enregistrées"));
        // No community link row remains for any of the member's preferences.
        assertEquals(0L, count("select count(*) from orion_query_preference_community x join orion_preference p"
                + " on p.id = x.query_preference_id where p.owner_id = " + memberId("alice" + RUN)));
        // This browser is already owned, so get loads the page directly in the existing session
        // and the list reflects the unsharing.
        bob.get("/query/farms.xhtml");
        assertFalse(bob.options("f:preferenceChoice-out").contains(name));
    }

    /**
     * Administration des communautés : membre ajouté depuis le pop-up des membres, administrateur retiré, enregistrés ;
     * suppression refusée pour une communauté qui a une préférence, faite pour une autre.
     */
    @Test
    public void communityMembersAreAssignedAndRemovedAndACommunityWithPreferencesIsKept() throws Exception {
        Browser alice = new Browser("alice" + RUN);
        alice.get("/query/communities.xhtml");
        // "Coopérative" holds the rowsPerPage preference saved in saveData, so its deletion is
        // refused with the message checked below.
        alice.checkRow("communityTable", "Coopérative " + RUN).click("f:delete");
        assertTrue(alice.messages(), alice.messages().contains("La communauté « Coopérative " + RUN
                + " » ne peut pas être supprimée car des préférences lui sont associées."));
        // The first box is unchecked before the second is ticked, so only "Jeunes" is posted for
        // deletion.
        alice.uncheckRow("communityTable", "Coopérative " + RUN).checkRow("communityTable", "Jeunes " + RUN)
                .click("f:delete");
        assertTrue(alice.messages(), alice.messages().contains("La suppression a été effectuée."));
        // "Jeunes" is gone; the two other communities of this run remain.
        assertEquals(List.of("Coopérative " + RUN, "Vergers du Sud " + RUN), sorted(alice.rows("communityTable", RUN)));

        // modify opens the form of the ticked community, whose member list holds the two members
        // saved in saveData.
        alice.checkRow("communityTable", "Vergers du Sud " + RUN).click("f:modify");
        assertEquals(List.of("alice" + RUN, "bob" + RUN), alice.rows("membersTable", RUN));
        // pop-up des membres ouvert depuis la liste des membres : Carol ajoutée, la fiche rafraîchie
        alice.click("f:membersAdd");
        // The membersAdd response carries the pop-up URL that popUp extracts; the pop-up browser
        // shares the cookie, so its assignment changes the community being edited in the same HTTP
        // session.
        Browser popUp = alice.popUp();
        popUp.checkRow("memberTable", "carol" + RUN).click("f:assignMember");
        // The form is posted again with the immediate render flag, as the pop-up's closing script
        // does, so the member list shows the newly assigned member.
        alice.refreshAfterPopUp();
        assertEquals(List.of("alice" + RUN, "bob" + RUN, "carol" + RUN), alice.rows("membersTable", RUN));
        // Alice retirée des administrateurs
        alice.checkRow("adminsTable", "alice" + RUN).click("f:adminsRemove");
        // The removed member was the only administrator, so the admin list is now empty.
        assertEquals(List.of(), alice.rows("adminsTable", RUN));
        alice.click("f:save");
        assertTrue(alice.messages(), alice.messages().contains("L’enregistrement a été effectué."));
        // The database is checked after saving: three member links and no admin link remain for
        // the community.
        assertEquals(List.of("alice" + RUN, "bob" + RUN, "carol" + RUN), names(
                "select m.name from orion_community_member x join orion_owner m on m.id = x.member_id join orion_owner c"
                        + " on c.id = x.community_id where c.name = 'Vergers du Sud " + RUN + "'"));
        assertEquals(List.of(), names("select m.name from orion_community_admin x join orion_owner m on m.id ="
                + " x.member_id join orion_owner c on c.id = x.community_id where c.name = 'Vergers du Sud " + RUN + "'"));
    }

    /**
     * Nouvelle communauté : le nom vide est refusé ; nommée, un membre ajouté depuis le pop-up des membres, enregistrée.
     */
    @Test
    public void aNewCommunityIsNamedGivenMembersAndSaved() throws Exception {
        Browser alice = new Browser("alice" + RUN);
        alice.get("/query/communities.xhtml");
        // An empty name is posted on purpose to trigger the required-value message.
        alice.click("f:new").set("f:name-out", "").click("f:save");
        assertTrue(alice.messages(), alice.messages().contains("Vous devez indiquer une valeur"));
        // The name is set on the form still shown after the refused save, then the member pop-up
        // is opened from it.
        alice.set("f:name-out", "Nouvelle " + RUN).click("f:membersAdd");
        alice.popUp().checkRow("memberTable", "bob" + RUN).click("f:assignMember");
        // refreshAfterPopUp returns the same browser, so the save is chained on the refreshed
        // form.
        alice.refreshAfterPopUp().click("f:save");
        assertTrue(alice.messages(), alice.messages().contains("L’enregistrement a été effectué."));
        // Only the member assigned through the pop-up is linked to the new community.
        assertEquals(List.of("bob" + RUN), names("select m.name from orion_community_member x join orion_owner m on"
                + " m.id = x.member_id join orion_owner c on c.id = x.community_id where c.name = 'Nouvelle " + RUN + "'"));
    }

    // ------------------------------------------------------------------------
    // Scénarios
    // ------------------------------------------------------------------------

    /**
     * Les recherches enregistrées de Dora « Bio », « Lyon », « Grande parcelle » combinées : (Bio ∪ Lyon) ∩ Grande
     * parcelle, puis Bio ∪ Lyon une fois le troisième élément supprimé ; enregistré (nom déjà pris confirmé), effacé et
     * appliqué, exécuté et retour, dupliqué, copie masquée puis affichée, choisi par défaut (appliqué et exécuté à la
     * visite suivante) ; un élément sans recherche est refusé à l'exécution.
     */
    @Test
    public void scenarioItemsCombineSavedQueriesAndTheScenarioIsSavedAppliedAndManaged() throws Exception {
        // Suffixed like the other data so removeData finds it through its creator.
        String scenario = "Bio ou Lyon " + RUN;
        // This session belongs to the member who owns the three saved queries that the items
        // combine.
        Browser alice = new Browser("dora" + RUN);
        alice.get("/query/scenarioFarms.xhtml");
        alice.click("f:scenario").click("f:reset");
        // Three clicks create items indexed 0, 1 and 2, which name the item fields below.
        alice.click("f:addItem").click("f:addItem").click("f:addItem");
        // Bio gives Moulin and Tilleuls, Lyon gives Grange and Source; their union of four meets
        // the large-parcel query (Tilleuls with 150, Verger with 200) only in Tilleuls.
        alice.select("f:items:0:itemQuery-out", "Bio " + RUN)
                .select("f:items:1:itemQuery-out", "Lyon " + RUN).select("f:items:1:itemJunction", "union (ou)")
                .select("f:items:2:itemQuery-out", "Grande parcelle " + RUN)
                .select("f:items:2:itemJunction", "intersection (et)").click("f:execute");
        assertEquals(List.of("Tilleuls"), alice.farms());
        // Checking item 2 and deleting it leaves the union of Bio and Lyon: four farms.
        alice.check("f:items:2:itemSelected", "on").click("f:deleteItem").click("f:execute");
        assertEquals(List.of("Grange", "Moulin", "Source", "Tilleuls"), sorted(alice.farms()));

        alice.set("f:scenarioName", scenario).click("f:saveScenario");
        assertTrue(alice.messages(), alice.messages().contains("L’enregistrement a été effectué."));
        // Saving again under the same name shows a replace confirmation; the third click confirms
        // it.
        alice.set("f:scenarioName", scenario).click("f:saveScenario");
        assertTrue(alice.page, alice.page.contains("Remplacer le scénario"));
        alice.click("f:saveScenario");
        // Two items after the replacement prove the scenario was replaced, not saved a second
        // time.
        assertEquals(2L, count("select count(*) from orion_scenario_item i join orion_scenario s on s.id = i.scenario_id"
                + " where s.name = '" + scenario + "'"));

        // effacé, puis appliqué et exécuté ; exécuté et retour à la liste
        alice.click("f:reset");
        // After reset no item field is rendered.
        assertFalse(alice.page.contains("f:items:0:itemQuery-out"));
        alice.select("f:scenarioChoice-out", scenario).click("f:applyScenario");
        // Applying the saved scenario restores its items, with Lyon in the second position.
        assertEquals("Lyon " + RUN, alice.selected("f:items:1:itemQuery-out"));
        alice.click("f:executeAndBack");
        // executeAndBack both runs the scenario and returns to the results page, which lists the
        // same four farms.
        assertTrue(alice.page.contains("Exploitations d'un scénario"));
        assertEquals(List.of("Grange", "Moulin", "Source", "Tilleuls"), sorted(alice.farms()));

        // dupliqué ; la copie masquée, puis affichée de nouveau
        String copy = scenario + " (copie)";
        // The duplicate becomes the current scenario, named with the " (copie)" suffix, and joins
        // the choice list.
        alice.click("f:scenario").click("f:duplicate");
        assertEquals(copy, alice.value("f:scenarioName"));
        assertTrue(alice.options("f:scenarioChoice-out").contains(copy));
        // hide acts on the current scenario, the copy, and removes it from this member's choice
        // list.
        alice.click("f:hide");
        assertFalse(alice.options("f:scenarioChoice-out").contains(copy));
        alice.click("f:manage");
        // In the management table the copy's row ends with "oui" after hiding.
        assertTrue(alice.row("scenarioTable", copy).endsWith("oui"));
        alice.checkRow("scenarioTable", scenario).click("f:setDefault");
        assertTrue(alice.row("scenarioTable", scenario).contains("oui"));
        // Back on the form the copy is still current, so a second hide shows it again in the list.
        alice.click("f:back").click("f:hide");
        assertTrue(alice.options("f:scenarioChoice-out").contains(copy));

        // le scénario par défaut, appliqué et exécuté à la visite suivante
        Browser nextVisit = new Browser("dora" + RUN);
        // A new session for the same member opens the scenarios page with the default scenario
        // applied and already run.
        nextVisit.get("/query/scenarios.xhtml");
        assertEquals(scenario, nextVisit.value("f:scenarioName"));
        assertEquals(List.of("Grange", "Moulin", "Source", "Tilleuls"), sorted(nextVisit.farms()));

        // un élément sans recherche
        nextVisit.click("f:addItem").click("f:execute");
        // An item with no selected query makes execution fail with this message.
        assertTrue(nextVisit.messages(), nextVisit.messages().contains(
                "Impossible d’exécuter le scénario : aucune expression de requête n’est définie."));
    }

    // ------------------------------------------------------------------------
    // Données de l'essai
    // ------------------------------------------------------------------------

    private static DefaultApplication application() {
        // The application is stored in the servlet context under the name of the Application
        // interface.
        return (DefaultApplication) webApp.getServletContext().getAttribute(
                fr.quanenix.agriculture.orion.Application.class.getName());
    }

    /**
     * The kernel is stored by the context listener; the persistence factory bean is looked up by
     * its interface name and cast to the Hibernate base class to reach its session factory.
     */
    private static BaseHibernatePersistenceServiceFactory factory() {
        fr.quanenix.agriculture.o2.kernel.Kernel kernel = (fr.quanenix.agriculture.o2.kernel.Kernel) webApp
                .getServletContext().getAttribute(OrionContextListener.KERNEL_ATTRIBUTE);
        return (BaseHibernatePersistenceServiceFactory) kernel.getBean(
                "fr.quanenix.agriculture.orion.factory.PersistenceServiceFactory");
    }

    /**
     * Exploitations (noms, villes, parcelles suffixés), membres alice, bob, carol ; « Vergers du Sud » (alice
     * l'administre, alice et bob membres), « Coopérative » (alice membre, une préférence), « Jeunes » (carol) ; dora et
     * ses recherches enregistrées « Bio », « Lyon », « Grande parcelle », que combinent ses scénarios.
     */
    private static void saveData() throws Exception {
        // comme par un visiteur : l'enregistrement est soumis aux permissions du rôle courant
        Context context = OrionHelper.createContextAndSession(application());
        // The context is made current before the Hibernate session is opened and cleared in
        // finally, so no later thread state keeps it.
        Context.setCurrentContext(context);
        // The session is opened directly on the session factory, apart from any page's session,
        // and closed in finally.
        Session session = factory().getSessionFactory().openSession();
        try {
            Transaction transaction = session.beginTransaction();
            // One person owns every farm; the suffixed last name lets removeData delete that
            // person.
            Person owner = new Person("Paul", "Essai " + RUN);
            session.save(farm("Grange", "Lyon", false, owner));
            session.save(farm("Moulin", "Nantes", true, owner));
            session.save(farm("Source", "Lyon", false, owner));
            // Tilleuls gets a 150 and an 80 parcel with "-ZA" references, the data that the
            // advanced search and the large-parcel query rely on.
            Farm tilleuls = farm("Tilleuls", "Dijon", true, owner);
            tilleuls.addParcel(RUN + "-ZA-1", 150);
            tilleuls.addParcel(RUN + "-ZA-2", 80);
            session.save(tilleuls);
            Farm verger = farm("Verger", "Avignon", false, owner);
            // Verger's single parcel has area 200 but a "-ZB" reference, so it meets only the area
            // condition.
            verger.addParcel(RUN + "-ZB-1", 200);
            session.save(verger);

            Member alice = member("alice" + RUN);
            Member bob = member("bob" + RUN);
            Member carol = member("carol" + RUN);
            Community south = community("Vergers du Sud " + RUN);
            south.addAdministrator(alice);
            south.addMember(alice);
            south.addMember(bob);
            Community coop = community("Coopérative " + RUN);
            coop.addMember(alice);
            Community young = community("Jeunes " + RUN);
            young.addMember(carol);
            // Members are saved before the communities that refer to them.
            for (Object saved : new Object[] {alice, bob, carol, south, coop, young}) {
                session.save(saved);
            }
            // This plain preference owned by "Coopérative" is what makes its deletion refused
            // later.
            Preference coopRows = new Preference(coop, "qFarmList");
            coopRows.setAttributeValue("rowsPerPage", 10, Integer.class.getName());
            session.save(coopRows);

            // IsTrue is unary, so no value is given.
            Query organic = farmQuery(is("organic", new IsTrue(), null));
            // The value list is a mutable ArrayList copy of the one-element list; in() sets
            // reverse on the operator.
            Query lyon = farmQuery(is("city", in(), new Parameter(new ArrayList<String>(List.of("Lyon")))));
            // The threshold is a Double, 150.0; with the join below, farms with at least one
            // parcel of area 150 or more match.
            Query large = farmQuery(is("area", new GreaterEqualsThan(), new Parameter(150d)));
            ((SimpleExpression) large.getExpression()).getCriterion().setFrom("p");
            // The criterion was set to read from alias "p" above, and this inner join on parcels
            // defines that alias, so "area" is a parcel's area.
            large.getJoins().add(new InnerJoin(null, "parcels", "p", false));
            Member dora = member("dora" + RUN);
            session.save(dora);
            session.save(queryPreference(dora, "Bio " + RUN, organic));
            session.save(queryPreference(dora, "Lyon " + RUN, lyon));
            session.save(queryPreference(dora, "Grande parcelle " + RUN, large));
            // Everything is committed at once; if a save throws first, the transaction is not
            // committed and the session is still closed.
            transaction.commit();
        } finally {
            // Cleanup order: close the session, clear the current context, then dispose the
            // application session created with the context.
            session.close();
            Context.setCurrentContext(null);
            context.getApplicationSession().dispose();
        }
    }

    private static Farm farm(String name, String city, boolean organic, Person owner) {
        // The name ends with a space and RUN, the form that farms() strips and that removeData
        // matches with its "% RUN" pattern.
        Farm farm = new Farm(name + " " + RUN, owner);
        farm.setCity(city);
        farm.setOrganic(organic);
        return farm;
    }

    private static Member member(String name) {
        Member member = new Member();
        member.setName(name);
        return member;
    }

    private static Community community(String name) {
        Community community = new Community();
        community.setName(name);
        return community;
    }

    private static In in() {
        In in = new In();
        // reverse is set on every In built here; the Lyon query uses it.
        in.setReverse(true);
        return in;
    }

    private static SimpleExpression is(String property, Operator operator, Object value) {
        // The property name is passed twice to the Criterion constructor.
        return new SimpleExpression(new Criterion(property, property), operator, value);
    }

    private static Query farmQuery(SimpleExpression expression) {
        // Every saved query here targets Farm and has one expression, set after construction.
        Query query = new Query(Farm.class);
        query.setExpression(expression);
        return query;
    }

    private static QueryPreference queryPreference(Member owner, String name, Query query) {
        QueryPreference preference = new QueryPreference();
        preference.setOwner(owner);
        // "qFarmForm" and the Farm class name tie the preference to the farm search form, where
        // the pages list it.
        preference.setObjectId("qFarmForm");
        preference.setType(Farm.class.getName());
        preference.setName(name);
        // The query is stored as marshalled XML, the form that the pages later read back.
        preference.setXmlQuery(PreferenceHelper.marshall(query));
        return preference;
    }

    /** Retire les données de l'essai (celles que les pages ont enregistrées comprises). */
    private static void removeData() throws Exception {
        // Matches every member and community whose name ends with RUN, including those that the
        // pages created during the tests.
        String owners = "(select id from orion_owner where name like '%" + RUN + "')";
        String preferences = "(select id from orion_preference where owner_id in " + owners + ")";
        // Scenarios are found by creator, so copies made on the pages are included.
        String scenarios = "(select id from orion_scenario where creator_id in " + owners + ")";
        // Link and child rows go first (items, scenario links, attributes, community links), then
        // scenarios, preferences, communities, remaining owners, parcels, farms and finally the
        // person, so rows are removed before those they point to.
        for (String sql : new String[] {
                "delete from orion_scenario_item where scenario_id in " + scenarios,
                "delete from orion_scenario_community where scenario_id in " + scenarios,
                "delete from orion_scenario_default_member where scenario_id in " + scenarios,
                "delete from orion_scenario_hidden_member where scenario_id in " + scenarios,
                "delete from orion_scenario where id in " + scenarios,
                "delete from orion_member_default_query_pref where member_id in " + owners,
                "delete from orion_query_preference_community where query_preference_id in " + preferences,
                "delete from orion_preference_attribute where preference_id in " + preferences,
                "delete from orion_preference where id in " + preferences,
                "delete from orion_community_member where community_id in " + owners,
                "delete from orion_community_admin where community_id in " + owners,
                "delete from orion_owner where kind = 'COMMUNITY' and name like '%" + RUN + "'",
                "delete from orion_owner where name like '%" + RUN + "'",
                "delete from parcel where reference like '" + RUN + "-%'",
                "delete from farm where name like '% " + RUN + "'",
                "delete from person where last_name = 'Essai " + RUN + "'" }) {
            // Each statement gets its own connection, so each delete stands alone; an exception
            // stops the loop and leaves the later statements unrun.
            try (Connection connection = database(); PreparedStatement statement = connection.prepareStatement(sql)) {
                statement.executeUpdate();
            }
        }
    }

    private static Connection database() throws Exception {
        // The database name defaults to "orion"; the port comes only from the orion.pg.port system
        // property.
        String name = System.getProperty("orion.pg.database", "orion");
        return DriverManager.getConnection("jdbc:postgresql://127.0.0.1:" + System.getProperty("orion.pg.port")
                + "/" + name, "orion", "orion");
    }

    /**
     * Returns the first column of the first row as a long; every query passed here returns exactly
     * one row.
     */
    private static long count(String sql) throws Exception {
        try (Connection connection = database(); PreparedStatement statement = connection.prepareStatement(sql);
                ResultSet resultSet = statement.executeQuery()) {
            // With no row, next() is false and getLong throws, which fails the test.
            resultSet.next();
            return resultSet.getLong(1);
        }
    }

    /**
     * Returns the first column of all rows, sorted so assertions do not depend on the database's
     * row order.
     */
    private static List<String> names(String sql) throws Exception {
        List<String> names = new ArrayList<String>();
        try (Connection connection = database(); PreparedStatement statement = connection.prepareStatement(sql);
                ResultSet resultSet = statement.executeQuery()) {
            while (resultSet.next()) {
                names.add(resultSet.getString(1));
            }
        }
        Collections.sort(names);
        return names;
    }

    private static long memberId(String name) throws Exception {
        // Reuses count to read the id of the single matching member as a long.
        return count("select id from orion_owner where kind = 'MEMBER' and name = '" + name + "'");
    }

    /**
     * Sorts a copy, so the caller's list keeps the page order.
     */
    private static List<String> sorted(List<String> names) {
        List<String> sorted = new ArrayList<String>(names);
        Collections.sort(sorted);
        return sorted;
    }

    // ------------------------------------------------------------------------
    // Un navigateur : une session, la page courante, son formulaire "f"
    // ------------------------------------------------------------------------

    private static final Pattern INPUT = Pattern.compile("<input\\b([^>]*)>");
    /**
     * DOTALL and the lazy body let a select span lines and end at its own closing tag.
     */
    private static final Pattern SELECT = Pattern.compile("<select\\b([^>]*)>(.*?)</select>", Pattern.DOTALL);
    /**
     * Option labels may contain line breaks; the lazy body stops at the first closing option tag.
     */
    private static final Pattern OPTION = Pattern.compile("<option\\b([^>]*)>(.*?)</option>", Pattern.DOTALL);
    /**
     * Only double-quoted attributes are seen, so a bare attribute without a value is not recorded.
     */
    private static final Pattern ATTRIBUTE = Pattern.compile("([\\w:.-]+)=\"([^\"]*)\"");

    /**
     * Posts only the form with id "f"; the fields map is rebuilt from each response, so changes
     * made with set, check or uncheckRow last until the next request.
     */
    private static final class Browser {

        /**
         * Null when the browser has no owner, as for a pop-up.
         */
        private final String member;
        /**
         * Kept only to be shown in findSelect's failure message.
         */
        private String lastPosted;
        /**
         * Becomes true once an application session has received the member as owner; later gets
         * then go straight to their path.
         */
        private boolean owned;
        /**
         * Only the name=value part of the last Set-Cookie seen.
         */
        private String cookie;
        /**
         * The form action without any jsessionid, where click posts.
         */
        private String path;
        String page;
        /** Champs du formulaire de la page, tels que le navigateur les enverra. */
        private final Map<String, List<String>> fields = new LinkedHashMap<String, List<String>>();

        /** @param member le membre dont la session lit les préférences (null : personne) */
        Browser(String member) {
            // The member is only attached on the first get, not here.
            this.member = member;
        }

        /**
         * Affiche la page. La première fois, la page d'accueil ouvre la session, dont la session applicative reçoit son
         * membre, comme après la connexion de l'utilisateur de ce nom.
         */
        Browser get(String newPath) throws Exception {
            // Sessions are snapshotted before the request so that the one this request creates can
            // be told apart.
            List<ApplicationSession> before = sessions();
            // The first get of an unowned member's browser loads the home page, which opens the
            // session; the requested page is loaded afterwards.
            load("GET", member != null && !owned ? "/index.xhtml" : newPath, null);
            // A cookie is needed, otherwise no later request would reach the new session.
            if (member != null && cookie != null && !owned) {
                for (ApplicationSession session : sessions()) {
                    if (!before.contains(session)) {
                        Map<String, Object> parameters = new HashMap<String, Object>();
                        parameters.put("name", member);
                        // The member is read by name through the session's persistence service;
                        // iterator().next() throws if no member has that name.
                        Member owner = (Member) session.getDefaultPersistenceService().find(
                                "from " + Member.class.getName() + " m where m.name = :name", parameters, false)
                                .iterator().next();
                        ((DefaultApplicationSession) session).setOwner(owner);
                        owned = true;
                    }
                }
                // Fails when no new application session appeared.
                assertTrue("pas de session applicative pour " + member, owned);
                // The requested page is now loaded in the owned session, so owner-dependent state
                // such as default preferences applies.
                load("GET", newPath, null);
            }
            return this;
        }

        private static List<ApplicationSession> sessions() {
            return new ArrayList<ApplicationSession>(application().getApplicationSessions());
        }

        Browser set(String name, String value) {
            // Replaces any previous values with this single value.
            fields.put(name, new ArrayList<String>(List.of(value)));
            return this;
        }

        Browser check(String name, String value) {
            // Appends, as a multi-value field does.
            fields.computeIfAbsent(name, k -> new ArrayList<String>()).add(value);
            return this;
        }

        /** Choisit l'option de ce libellé dans la liste de ce nom. */
        Browser select(String name, String label) {
            // The select is found by its name attribute; options are compared by label after
            // unescaping and trimming, and the option's value attribute is what gets posted.
            Matcher select = findSelect(name);
            Matcher option = OPTION.matcher(select.group(2));
            while (option.find()) {
                if (unescape(option.group(2)).trim().equals(label)) {
                    return set(name, attributes(option.group(1)).get("value"));
                }
            }
            throw new AssertionError("option " + label + " absente de " + name + " : " + select.group(2));
        }

        /**
         * Returns the label of the first option marked selected, otherwise the first option's
         * label, as a browser shows it; null when the list has no option.
         */
        String selected(String name) {
            Matcher option = OPTION.matcher(findSelect(name).group(2));
            String first = null;
            while (option.find()) {
                String label = unescape(option.group(2)).trim();
                first = first == null ? label : first;
                if (attributes(option.group(1)).containsKey("selected")) {
                    return label;
                }
            }
            return first;
        }

        List<String> options(String name) {
            List<String> labels = new ArrayList<String>();
            Matcher option = OPTION.matcher(findSelect(name).group(2));
            while (option.find()) {
                labels.add(unescape(option.group(2)).trim());
            }
            return labels;
        }

        /**
         * Returns the matcher positioned on the first select with this name, so group 2 is its
         * option markup.
         */
        private Matcher findSelect(String name) {
            Matcher select = SELECT.matcher(page);
            while (select.find()) {
                if (name.equals(attributes(select.group(1)).get("name"))) {
                    return select;
                }
            }
            throw new AssertionError("liste " + name + " absente de la page " + page + "\nENVOI " + lastPosted);
        }

        /**
         * Reads what the next post will send, not the page text; null when the field is absent or
         * has no value.
         */
        String value(String name) {
            List<String> values = fields.get(name);
            return values == null || values.isEmpty() ? null : values.get(0);
        }

        /** Les lignes du tableau de cet identifiant, texte de chaque ligne. */
        private List<String[]> tableRows(String table) {
            // The table starts at its id attribute and ends at the first closing table tag after
            // it.
            int start = page.indexOf("id=\"" + table + "\"");
            assertTrue("tableau " + table + " absent : " + page, start >= 0);
            String html = page.substring(start, page.indexOf("</table>", start));
            List<String[]> rows = new ArrayList<String[]>();
            // Only rows written exactly as "<tr>" without attributes are matched.
            Matcher row = Pattern.compile("<tr>(.*?)</tr>", Pattern.DOTALL).matcher(html);
            while (row.find()) {
                Matcher checkbox = Pattern.compile("<input\\b([^>]*type=\"checkbox\"[^>]*)>").matcher(row.group(1));
                // The row's first checkbox name is kept, or null when the row has none.
                String name = checkbox.find() ? attributes(checkbox.group(1)).get("name") : null;
                String text = unescape(row.group(1).replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ").trim());
                // The key is the first cell whose class ends with "Name"; without one, the row's
                // whole text serves as key.
                Matcher key = Pattern.compile("<td class=\"\\w*Name\">([^<]*)</td>").matcher(row.group(1));
                // Each row is {text, checkbox name, key}; text has tags replaced by spaces and
                // whitespace collapsed, e.g. "<td>a</td><td>b</td>" gives "a b".
                rows.add(new String[] {text, name, key.find() ? unescape(key.group(1)).trim() : text});
            }
            return rows;
        }

        /** Les noms (cellule du nom) des lignes du tableau qui contiennent ce texte. */
        List<String> rows(String table, String containing) {
            // Keeps keys that contain the text, e.g. every name ending with RUN, in table order.
            List<String> names = new ArrayList<String>();
            for (String[] row : tableRows(table)) {
                if (row[2].contains(containing)) {
                    names.add(row[2]);
                }
            }
            return names;
        }

        /** La ligne du tableau dont la cellule du nom porte ce nom : son texte, le nom de sa case à cocher. */
        private String[] row(String table, String name, int part) {
            // Matches the key exactly and fails with the page when no row has it.
            for (String[] row : tableRows(table)) {
                if (row[2].equals(name)) {
                    return row;
                }
            }
            throw new AssertionError("ligne " + name + " absente de " + table + " : " + page);
        }

        String row(String table, String name) {
            return row(table, name, 0)[0];
        }

        Browser checkRow(String table, String name) {
            // "on" is the value readFields gives a checked box without a value attribute, so a
            // checked row posts the same way.
            return set(row(table, name, 1)[1], "on");
        }

        Browser uncheckRow(String table, String name) {
            // Removing the field makes the post omit the box, as a browser omits an unchecked one.
            fields.remove(row(table, name, 1)[1]);
            return this;
        }

        boolean rowChecked(String table, String name) {
            // True when the box is in the fields to be posted, i.e. it was rendered checked or
            // checked here since.
            return fields.containsKey(row(table, name, 1)[1]);
        }

        /** Les exploitations de l'essai dans la liste affichée, dans son ordre, sans suffixe. */
        List<String> farms() {
            // Only cells with class "farmName" count; farms from other runs lack the suffix and
            // are skipped, e.g. "Grange " + RUN becomes "Grange".
            List<String> farms = new ArrayList<String>();
            Matcher cell = Pattern.compile("<td class=\"farmName\">([^<]*)</td>").matcher(page);
            while (cell.find()) {
                String name = unescape(cell.group(1));
                if (name.endsWith(" " + RUN)) {
                    farms.add(name.substring(0, name.length() - RUN.length() - 1));
                }
            }
            return farms;
        }

        /** Le texte de la liste des messages de la page. */
        String messages() {
            // Returns "" when the page has no messages element.
            int start = page.indexOf("id=\"f:messages\"");
            if (start < 0) {
                return "";
            }
            // Text starts right after the element's opening tag.
            start = page.indexOf(">", start) + 1;
            int depth = 1;
            // Div tags are counted from that point: each opening tag adds one, each closing tag
            // subtracts one; at depth zero the element's closing tag is reached.
            Matcher div = Pattern.compile("<(/?)div\\b[^>]*>").matcher(page);
            int end = start;
            while (depth > 0 && div.find(end)) {
                depth += div.group(1).isEmpty() ? 1 : -1;
                end = div.end();
            }
            // Tags are turned into spaces and whitespace collapsed before unescaping, so the
            // messages read as one line.
            return unescape(page.substring(start, end).replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ")).trim();
        }

        /** Clique le bouton Orion de cet identifiant : le formulaire est envoyé. */
        Browser click(String id) throws Exception {
            // Buttons are posted under this suffixed name with an empty value; the assertion fails
            // early when the page lacks the button.
            String button = id + "-act-wrp-cmd";
            assertTrue("bouton " + id + " absent : " + page, page.contains("name=\"" + button + "\""));
            // The button field stays in the posted fields, but load rebuilds them from the
            // response, so it is not sent on later clicks.
            fields.put(button, new ArrayList<String>(List.of("")));
            load("POST", path, fields);
            return this;
        }

        /** Le pop-up que le dernier clic a ouvert (même session, son contexte de navigation). */
        Browser popUp() throws Exception {
            // The pop-up URL is read from the "url::...,," token in the response.
            Matcher url = Pattern.compile("url::([^,]*),,").matcher(page);
            assertTrue("pas de pop-up : " + page, url.find());
            // A new browser without a member, holding the same cookie, so the pop-up works in the
            // same HTTP session.
            Browser popUp = new Browser(null);
            popUp.cookie = cookie;
            String target = unescape(url.group(1));
            // A relative target is resolved under "/query/".
            popUp.load("GET", target.startsWith("/") ? target : "/query/" + target, null);
            return popUp;
        }

        /** Le pop-up fermé, la page est envoyée de nouveau pour se rafraîchir (script de l'affectation). */
        Browser refreshAfterPopUp() throws Exception {
            set("orion.navigation.immediateRender", "true");
            // All current fields are posted again with the immediate render flag.
            load("POST", path, fields);
            return this;
        }

        private void load(String method, String newPath, Map<String, List<String>> form) throws IOException {
            HttpURLConnection connection = (HttpURLConnection) new URL(base + newPath).openConnection();
            // Redirects are followed below by hand, so the cookie and fields are handled for the
            // followed page too.
            connection.setInstanceFollowRedirects(false);
            connection.setRequestMethod(method);
            // French is requested so that the messages and labels compared in the tests are the
            // French ones.
            connection.setRequestProperty("Accept-Language", "fr");
            if (cookie != null) {
                connection.setRequestProperty("Cookie", cookie);
            }
            if (form != null) {
                StringBuilder body = new StringBuilder();
                for (Map.Entry<String, List<String>> field : form.entrySet()) {
                    for (String value : field.getValue()) {
                        // Every value of every field is URL-encoded as UTF-8 and joined with "&";
                        // a field with two values appears twice.
                        body.append(body.length() > 0 ? "&" : "").append(URLEncoder.encode(field.getKey(), "UTF-8"))
                                .append('=').append(URLEncoder.encode(value, "UTF-8"));
                    }
                }
                lastPosted = body.toString();
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.toString().getBytes(StandardCharsets.UTF_8));
                }
            }
            int status = connection.getResponseCode();
            String setCookie = connection.getHeaderField("Set-Cookie");
            if (setCookie != null) {
                // Only the name=value pair is kept; attributes such as Path are dropped.
                cookie = setCookie.split(";")[0];
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // For status 400 or more the error body is read instead, so the failing assertion
            // shows it.
            try (InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream()) {
                if (in != null) {
                    in.transferTo(bytes);
                }
            }
            page = bytes.toString(StandardCharsets.UTF_8.name());
            connection.disconnect();
            // A 302 is followed with a GET of its Location's path; the Location must be an
            // absolute URL to parse.
            if (status == 302) {
                String location = new URL(connection.getHeaderField("Location")).getPath();
                load("GET", location, null);
                return;
            }
            // Any final status other than 200 fails, with the page as message.
            assertEquals(page, 200, status);
            Matcher action = Pattern.compile("<form id=\"f\"[^>]*action=\"([^\"]*)\"").matcher(page);
            // The session id is stripped from the action because the cookie already carries the
            // session; with no form "f" the requested path is kept.
            path = action.find() ? unescape(action.group(1)).replaceAll(";jsessionid=[^?]*", "") : newPath;
            readFields();
        }

        private void readFields() {
            // Fields are rebuilt from each response, so values typed before are kept only when the
            // server re-renders them.
            fields.clear();
            Matcher input = INPUT.matcher(page);
            while (input.find()) {
                Map<String, String> attributes = attributes(input.group(1));
                String name = attributes.get("name");
                String type = attributes.getOrDefault("type", "text");
                // Unnamed inputs, buttons and file inputs are never posted.
                if (name == null || type.equals("submit") || type.equals("button") || type.equals("file")) {
                    continue;
                }
                // Unchecked boxes and radios are not posted, as a browser omits them.
                if ((type.equals("checkbox") || type.equals("radio")) && !attributes.containsKey("checked")) {
                    continue;
                }
                // A checked box without a value posts "on"; another input without a value posts
                // "".
                String value = attributes.getOrDefault("value", type.equals("checkbox") ? "on" : "");
                // Same-named inputs collect several values.
                fields.computeIfAbsent(name, k -> new ArrayList<String>()).add(value);
            }
            Matcher select = SELECT.matcher(page);
            while (select.find()) {
                String name = attributes(select.group(1)).get("name");
                Matcher option = OPTION.matcher(select.group(2));
                String value = null;
                while (option.find()) {
                    Map<String, String> attributes = attributes(option.group(1));
                    // The first option's value is the fallback; a selected option replaces it and
                    // ends the search.
                    if (value == null || attributes.containsKey("selected")) {
                        value = attributes.get("value");
                    }
                    if (attributes.containsKey("selected")) {
                        break;
                    }
                }
                // Selects without a name or without options are not posted.
                if (name != null && value != null) {
                    set(name, value);
                }
            }
        }
    }

    /**
     * Values are unescaped; a repeated attribute name keeps the last value.
     */
    private static Map<String, String> attributes(String tag) {
        Map<String, String> attributes = new HashMap<String, String>();
        Matcher attribute = ATTRIBUTE.matcher(tag);
        while (attribute.find()) {
            attributes.put(attribute.group(1), unescape(attribute.group(2)));
        }
        return attributes;
    }

    /** Les entités nommées que Mojarra écrit pour les textes français. */
    private static final String[][] ENTITIES = { {"lt", "<"}, {"gt", ">"}, {"quot", "\""}, {"nbsp", " "},
            {"rsquo", "’"}, {"laquo", "«"}, {"raquo", "»"}, {"eacute", "é"}, {"egrave", "è"}, {"ecirc", "ê"},
            {"euml", "ë"}, {"agrave", "à"}, {"acirc", "â"}, {"icirc", "î"}, {"iuml", "ï"}, {"ocirc", "ô"},
            {"ugrave", "ù"}, {"ucirc", "û"}, {"ccedil", "ç"}, {"Eacute", "É"}, {"Agrave", "À"} };

    /**
     * Numeric entities are decoded first, decimal or with an "x" as hexadecimal, e.g. "&#233;" and
     * "&#xe9;" both give "é"; named entities follow.
     */
    private static String unescape(String html) {
        Matcher entity = Pattern.compile("&#(x?)([0-9a-fA-F]+);").matcher(html);
        StringBuffer text = new StringBuffer();
        while (entity.find()) {
            int code = Integer.parseInt(entity.group(2), entity.group(1).isEmpty() ? 10 : 16);
            entity.appendReplacement(text, Matcher.quoteReplacement(new String(Character.toChars(code))));
        }
        entity.appendTail(text);
        String unescaped = text.toString();
        for (String[] named : ENTITIES) {
            unescaped = unescaped.replace("&" + named[0] + ";", named[1]);
        }
        // "&amp;" is replaced last so "&amp;lt;" becomes the literal "&lt;" rather than "<".
        return unescaped.replace("&amp;", "&");
    }
}
