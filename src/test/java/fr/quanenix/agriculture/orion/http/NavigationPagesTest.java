/*
 * Starts one embedded Jetty server for the class, seeds PostgreSQL with persons, farms and parcels
 * whose names carry a per-run suffix, and drives the navigation pages over HTTP through
 * JsfBrowser. Each test then checks the rendered HTML and the database rows. The static server,
 * base and TAG are shared by all tests. Seeding runs once before any test, and cleanup removes by
 * TAG before stopping the server. Each test creates its own JsfBrowser, so it has its own session
 * cookie, current page and navigation history. The helpers find table rows by their text, read
 * pop-up addresses and read single values from the database.
 */
package fr.quanenix.agriculture.orion.http;

import static fr.quanenix.agriculture.orion.http.JsfBrowser.find;
import static fr.quanenix.agriculture.orion.http.JsfBrowser.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import fr.quanenix.agriculture.orion.i18n.Messages;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jetty.server.Server;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Les pages de navigation de l'application d'exemple (example/src/main/webapp/navigation), servies par Jetty et
 * conduites par HTTP comme le ferait un navigateur, sur des exploitations, exploitants et parcelles propres au test
 * (base PostgreSQL de scripts/servers) :
 * <ul>
 * <li>Assistant sur deux exploitations (étapes, suivante, précédente, étape cliquable, enregistrer et étape
 * suivante, enregistrer et suivante, refus sans suivante, enregistrer et nouvelle) et assistant générique aux étapes
 * verticales ;</li>
 * <li>Barre de menu (élément choisi gardé), raccourci, onglets (panneau gardé d'une requête à l'autre), liens,
 * retour, retour double, rejeu de l'historique, sortie refusée puis annulation, modifications abandonnées, accueil ;</li>
 * <li>Pop-up de choix de l'exploitant (many-to-one) et des parcelles (one-to-many), avec et sans fermeture, refus
 * sans sélection, l'appelant rafraîchi puis enregistré.</li>
 * </ul>
 */
public class NavigationPagesTest {

    /**
     * Started once by startAndSeed and stopped in cleanAndStop, even when the cleanup statements
     * fail.
     */
    private static Server server;

    private static String base;

    /** Suffixe des données du test. */
    private static final String TAG = Long.toString(System.nanoTime(), 36);

    /**
     * Seeding must finish before any test, because the tests find farms, owners and parcels by the
     * TAG-suffixed names inserted here.
     */
    @BeforeClass
    public static void startAndSeed() throws Exception {
        server = JsfBrowser.startServer();
        base = JsfBrowser.baseOf(server);
        try (Connection connection = connect(); Statement statement = connection.createStatement()) {
            // sequences des tables de l'exemple (la mise a jour du schema ne les cree pas si une table de meme nom en a
            // deja une dans un autre schema de la base)
            for (String table : new String[] { "person", "farm", "parcel" }) {
                statement.execute("create sequence if not exists public." + table + "_id_seq");
                // Moves the sequence past the largest existing id so that nextval in the inserts
                // below cannot hit an id already in use. Example: with max(id) = 41 and nextval
                // giving 10, greatest(42, 10) = 42 is set with is_called false, so the next
                // nextval returns 42. The nextval inside greatest advances the sequence once,
                // which only skips a value.
                statement.execute("select setval('public." + table + "_id_seq', greatest((select coalesce(max(id), 0) + 1"
                        + " from public." + table + "), nextval('public." + table + "_id_seq')), false)");
            }
            // Both persons get last name "T" + TAG. The farm inserts and the tests find them by
            // first name plus that last name, so the lookup matches one row per run.
            for (String person : new String[] { "Ana", "Bruno" }) {
                statement.executeUpdate("insert into person(id, first_name, last_name) values (nextval('person_id_seq'), '"
                        + person + "', 'T" + TAG + "')");
            }
            // Each pair is a farm name and the first name of its owner. Every name gets " " + TAG
            // appended, so the tests use "Wiz Un " + TAG and the like. Each test works on its own
            // farms so that no test's edits disturb another.
            String[][] farms = { { "Pop Ferme", "Ana" }, { "Pop Source", "Bruno" }, { "Nav Ferme", "Ana" },
                    { "Wiz Un", "Ana" }, { "Wiz Deux", "Bruno" },
                    { "Nav Abandon", "Ana" }, { "Nav Autre", "Bruno" } };
            for (String[] farm : farms) {
                statement.executeUpdate("insert into farm(id, name, organic, owner_id) values (nextval('farm_id_seq'), '"
                        + farm[0] + " " + TAG + "', false, (select id from person where first_name = '" + farm[1]
                        + "' and last_name = 'T" + TAG + "'))");
            }
            // References become TAG-1 and so on, each with area 1.5. The three parcels of Pop
            // Source are the ones the pop-up test picks. TAG-8 belongs to Nav Ferme and is the one
            // the parcels tab shows.
            String[][] parcels = { { "1", "Pop Source" }, { "2", "Pop Source" }, { "3", "Pop Source" }, { "8", "Nav Ferme" } };
            for (String[] parcel : parcels) {
                statement.executeUpdate("insert into parcel(id, reference, area, farm_id) values (nextval('parcel_id_seq'), '"
                        + TAG + "-" + parcel[0] + "', 1.5, (select id from farm where name = '" + parcel[1] + " " + TAG
                        + "'))");
            }
        }
    }

    /**
     * Deletes parcels, then farms, then persons, so rows that point to a farm or a person go
     * before it. The farm delete also matches farms renamed by the tests (such as "Nav Autre TAG
     * bis") and any farm owned by a test person. The person delete also catches Carla, who is
     * created by the wizard test.
     */
    @AfterClass
    public static void cleanAndStop() throws Exception {
        try (Connection connection = connect(); Statement statement = connection.createStatement()) {
            statement.executeUpdate("delete from parcel where reference like '" + TAG + "-%'");
            statement.executeUpdate("delete from farm where name like '%" + TAG + "%' or owner_id in"
                    + " (select id from person where last_name like '%" + TAG + "%')");
            statement.executeUpdate("delete from person where last_name like '%" + TAG + "%'");
        } finally {
            if (server != null) {
                server.stop();
            }
        }
    }

    // ------------------------------------------------------------------------
    // Assistants
    // ------------------------------------------------------------------------

    @Test
    public void wizardWalksStepsAndObjects() throws Exception {
        // Uses a new browser and therefore a new session, so the wizard state does not carry over
        // from other tests.
        JsfBrowser browser = new JsfBrowser(base);
        browser.get("/navigation/farms.xhtml");
        Map<String, String> checked = new HashMap<String, String>();
        // Row indexes come from the rendered table because their order depends on what the
        // database holds. The checkbox name has the form f:farmRows:<row>:sel.
        checked.put("f:farmRows:" + row(browser.page, "farmRows", "dName", "Wiz Un " + TAG) + ":sel", "on");
        checked.put("f:farmRows:" + row(browser.page, "farmRows", "dName", "Wiz Deux " + TAG) + ":sel", "on");
        browser.click("f:toWizard-act-wrp-cmd", checked);
        assertTrue(text(browser.page), text(browser.page).contains("Exploitation 1 sur 2"));
        assertEquals("identity", currentStep(browser.page));
        // Steps not yet reached are rendered disabled until the wizard gets to them.
        assertTrue("étapes suivantes désactivées", browser.page.contains("id=\"f:sOwner\" data-o-disabled=\"disabled\""));

        // Walks forward twice, back once, then jumps to the first step through its clickable step
        // link.
        browser.click("f:next-act-wrp-cmd");
        assertEquals("owner", currentStep(browser.page));
        browser.click("f:next-act-wrp-cmd");
        assertEquals("summary", currentStep(browser.page));
        browser.click("f:previous-act-wrp-cmd");
        assertEquals("owner", currentStep(browser.page));
        browser.click("f:csIdentity-act-wrp-cmd");
        assertEquals("identity", currentStep(browser.page));

        // enregistrer et étape suivante
        String first = find(browser.page, "id=\"f:name-out\"[^>]*value=\"([^\"]*)\"");
        // The farm name read from the identity step is what lets the database check below find the
        // row whose city was saved.
        Map<String, String> city = new HashMap<String, String>();
        city.put("f:city-out", "Dinan");
        browser.click("f:saveNextStep-act-wrp-cmd", city);
        assertContains(text(browser.page), "L’enregistrement a été effectué");
        assertEquals("owner", currentStep(browser.page));
        assertEquals("Dinan", queryString("select city from farm where name = '" + first + "'"));

        // enregistrer et suivante : l'exploitation suivante, à la première étape ; puis il n'y en a plus
        browser.click("f:saveNext-act-wrp-cmd");
        // Save-and-next moves to the second selected farm and resets it to the first step. On the
        // last farm it reports that there is no next element.
        assertContains(text(browser.page), "Exploitation 2 sur 2");
        assertEquals("identity", currentStep(browser.page));
        browser.click("f:saveNext-act-wrp-cmd");
        assertContains(text(browser.page), "Il n’y a pas d’élément suivant");

        // enregistrer et nouvelle
        browser.click("f:saveNew-act-wrp-cmd");
        // Save-and-new adds an unsaved third object, so the counter becomes 3 of 3.
        assertTrue(text(browser.page), text(browser.page).contains("Exploitation 3 sur 3 : (nouvelle)"));

        // assistant générique, étapes verticales, son contrôleur de panneaux visé par ses boutons
        browser.click("f:goWizardPanels-act-wrp-cmd");
        // The generic wizard renders its steps as stacked pills, with one section per panel.
        assertContains(browser.page, "class=\"nav nav-pills nav-stacked\"");
        assertContains(browser.page, "<section id=\"f:pIdentity\"");
        Map<String, String> names = new HashMap<String, String>();
        names.put("f:firstName-out", "Carla");
        names.put("f:lastName-out", "T" + TAG);
        browser.click("f:vNext-act-wrp-cmd", names);
        assertContains(browser.page, "<section id=\"f:pContact\"");
        Map<String, String> email = new HashMap<String, String>();
        email.put("f:email-out", "carla@example.org");
        browser.click("f:vNext-act-wrp-cmd", email);
        assertContains(text(browser.page), "Carla T" + TAG + " (carla@example.org)");
        browser.click("f:vPrevious-act-wrp-cmd");
        assertContains(browser.page, "<section id=\"f:pContact\"");
        browser.click("f:cvEnd-act-wrp-cmd");
        // Clicking a step link for a step not yet reached leaves the current panel in place.
        assertFalse("étape pas encore atteinte", browser.page.contains("<section id=\"f:pEnd\""));
        browser.click("f:vNext-act-wrp-cmd");
        browser.click("f:savePerson-act-wrp-cmd");
        // The person is written only by savePerson, with the fields posted across the earlier
        // steps.
        assertEquals("carla@example.org",
                queryString("select email from person where first_name = 'Carla' and last_name = 'T" + TAG + "'"));
    }

    /** Le nom vidé (emptyStringIsNull) après une première requête reste nul ; l'enregistrement est refusé. */
    @Test
    public void wizardRefusesEmptiedName() throws Exception {
        // First name Denis + TAG makes the count at the end specific to this run. The last name is
        // emptied on a later request, after it had been filled, before the save.
        JsfBrowser browser = new JsfBrowser(base);
        browser.get("/navigation/wizardPanels.xhtml");
        Map<String, String> names = new HashMap<String, String>();
        names.put("f:firstName-out", "Denis" + TAG);
        names.put("f:lastName-out", "T" + TAG);
        browser.click("f:vNext-act-wrp-cmd", names);
        browser.click("f:vPrevious-act-wrp-cmd");
        names.put("f:lastName-out", "");
        browser.click("f:vNext-act-wrp-cmd", names);
        browser.click("f:vNext-act-wrp-cmd");
        browser.click("f:savePerson-act-wrp-cmd");
        // The expected text comes from the message bundle, so the check does not depend on the
        // exact French wording.
        assertContains(text(browser.page), Messages.getMessage("message.Messages.cannotSaveElement"));
        assertEquals("0", queryString("select count(*) from person where first_name = 'Denis" + TAG + "'"));
    }

    // ------------------------------------------------------------------------
    // Navigation
    // ------------------------------------------------------------------------

    @Test
    public void menusTabsHistoryAndBack() throws Exception {
        JsfBrowser browser = new JsfBrowser(base);
        browser.get("/navigation/farms.xhtml");
        // On a fresh GET no menu item carries the active class.
        assertFalse(browser.page.contains(" active\" id=\"f:mi"));
        browser.click("f:goFarms-act-wrp-cmd");
        assertContains(browser.page, "class=\" active\" id=\"f:miFarms\"");

        // raccourci vers l'exploitation en onglets ; onglet cliqué gardé d'une requête à l'autre
        String farm = "Nav Ferme " + TAG;
        // The shortCut link of the farm's row opens the tabbed page for that farm, on its general
        // panel.
        browser.click("f:farmRows:" + row(browser.page, "farmRows", "dName", farm) + ":shortCut-act-wrp-cmd");
        assertContains(text(browser.page), "Exploitation en onglets");
        assertContains(browser.page, "value=\"" + farm + "\"");
        assertContains(browser.page, "<section id=\"f:general\"");
        browser.click("f:ctParcels-act-wrp-cmd");
        assertContains(browser.page, "<section id=\"f:parcels\"");
        assertContains(text(browser.page), TAG + "-8");
        // A request that stays on the page keeps the parcels panel as the selected tab.
        browser.click("f:stay-act-wrp-cmd");
        assertTrue("panneau gardé", browser.page.contains("<section id=\"f:parcels\""));

        // lien vers la fiche ; le menu garde son élément ; retour : les onglets, leur panneau
        browser.click("f:toForm-act-wrp-cmd");
        assertContains(browser.page, "id=\"f:pickOwner-act-wrp-cmd\"");
        assertContains(browser.page, "class=\" active\" id=\"f:miFarms\"");
        // The breadcrumb lists the pages taken from the list, through the tabs, to the form.
        assertTrue(text(browser.page), text(browser.page).contains("Historique : Exploitations / Onglets /"));
        browser.click("f:back-act-wrp-cmd");
        assertContains(text(browser.page), "Exploitation en onglets");
        assertContains(browser.page, "<section id=\"f:parcels\"");

        // retour double : la liste
        browser.click("f:toForm-act-wrp-cmd");
        // Double back skips the tabs and returns to the list directly.
        browser.click("f:backBack-act-wrp-cmd");
        assertContains(browser.page, "id=\"f:farmTable\"");

        // rejeu de la première étape de l'historique
        browser.click("f:farmRows:" + row(browser.page, "farmRows", "dName", farm) + ":open-act-wrp-cmd");
        assertContains(text(browser.page), "Historique : Exploitations / Ouvrir");
        // navSteps:0 is the first history entry. Replaying it brings back the farm list.
        browser.click("f:navSteps:0:replay-act-wrp-cmd");
        assertContains(browser.page, "id=\"f:farmTable\"");

        // quitter une fiche modifiée est refusé ; annulée, elle se quitte, sans que sa modification soit enregistrée
        browser.click("f:farmRows:" + row(browser.page, "farmRows", "dName", farm) + ":open-act-wrp-cmd");
        Map<String, String> name = new HashMap<String, String>();
        name.put("f:name-out", farm + " bis");
        // Leaving the form with a changed name is refused with a warning. Cancel is posted with
        // the same changed field.
        browser.click("f:goTabs-act-wrp-cmd", name);
        assertContains(text(browser.page), "Des modifications n’ont pas été enregistrées");
        browser.click("f:cancel-act-wrp-cmd", name);
        // The like pattern would also match the " bis" name, so a single original name shows the
        // change was not written.
        assertEquals(farm, queryString("select name from farm where name like '" + farm + "%'"));
        browser.click("f:goTabs-act-wrp-cmd");
        assertContains(text(browser.page), "Exploitation en onglets");
        assertContains(browser.page, "class=\" active\" id=\"f:miTabs\"");

        // accueil : la sélection du menu est oubliée
        browser.click("f:home-act-wrp-cmd");
        // Going home clears the menu selection; the later GET of the list shows no active item.
        assertContains(browser.page, "<title>Orion - Accueil</title>");
        browser.get("/navigation/farms.xhtml");
        assertFalse(browser.page.contains(" active\" id=\"f:mi"));
    }

    /**
     * Les modifications d'une fiche abandonnées (sortie confirmée, ou page quittée après un pop-up) ne sont pas écrites
     * par l'enregistrement d'une autre exploitation.
     */
    @Test
    public void abandonedEditsAreNotWrittenBySavingAnotherFarm() throws Exception {
        // Two abandon paths. A repeated exit confirms leaving the modified form, and a plain GET
        // leaves it after a pop-up click. Then another farm is saved in the same session.
        JsfBrowser browser = new JsfBrowser(base);
        String farm = "Nav Abandon " + TAG;
        String other = "Nav Autre " + TAG;
        Map<String, String> name = new HashMap<String, String>();
        name.put("f:name-out", farm + " bis");
        browser.get("/navigation/farms.xhtml");
        browser.click("f:farmRows:" + row(browser.page, "farmRows", "dName", farm) + ":open-act-wrp-cmd");
        // The first exit with the changed name is refused. The second exit, without the field,
        // leaves the form and drops the edit.
        browser.click("f:goFarms-act-wrp-cmd", name);
        browser.click("f:goFarms-act-wrp-cmd");
        assertFalse("abandonnée, la modification n'est plus affichée", text(browser.page).contains(farm + " bis"));

        browser.click("f:farmRows:" + row(browser.page, "farmRows", "dName", farm) + ":open-act-wrp-cmd");
        browser.click("f:pickOwner-act-wrp-cmd", name);
        browser.get("/navigation/farms.xhtml");
        browser.click("f:farmRows:" + row(browser.page, "farmRows", "dName", other) + ":open-act-wrp-cmd");
        name.put("f:name-out", other + " bis");
        browser.click("f:save-act-wrp-cmd", name);
        assertContains(text(browser.page), "L’enregistrement a été effectué");
        // A count of 2 means the abandoned farm kept its name while only the other farm was
        // renamed.
        assertEquals("2", queryString("select count(*) from farm where name in ('" + farm + "', '" + other + " bis')"));
    }

    // ------------------------------------------------------------------------
    // Pop-ups
    // ------------------------------------------------------------------------

    @Test
    public void popUpAssignsOwnerAndParcels() throws Exception {
        // The farm is opened first so that the form shows its seeded owner, Ana, before any pop-up
        // is used.
        JsfBrowser browser = new JsfBrowser(base);
        String farm = "Pop Ferme " + TAG;
        browser.get("/navigation/farms.xhtml");
        browser.click("f:farmRows:" + row(browser.page, "farmRows", "dName", farm) + ":open-act-wrp-cmd");
        assertContains(browser.page, "value=\"Ana T" + TAG + "\"");

        // many-to-one : le pop-up des exploitants ; rien de choisi, refus ; Bruno choisi, l'appelant le reçoit
        String opener = browser.click("f:pickOwner-act-wrp-cmd");
        String url = popUpUrl(opener, "pickOwner");
        assertTrue(url, url.startsWith("/navigation/persons.xhtml?openerPageController=navigationfarm"
                + "&openerController=navFarmCtrl&openerProperty=owner"));
        browser.get(url);
        // Assigning with nothing checked is refused with a message, and the pop-up stays on its
        // page.
        browser.click("f:assign-act-wrp-cmd");
        assertContains(text(browser.page), "Veuillez sélectionner au moins un élément");
        browser.click("f:assign-act-wrp-cmd", checked(browser.page, "personRows", "Bruno T" + TAG));
        // The pop-up answers with a script that submits the opener's form. The next two lines play
        // that submit by restoring the opener page and posting it with the immediateRender field.
        assertContains(browser.page, "parent.document.forms[0].submit()");
        browser.page = opener;
        browser.click(null, immediateRender());
        assertContains(browser.page, "value=\"Bruno T" + TAG + "\"");

        // one-to-many sans perdre le focus : le pop-up (fenêtre) reste ouvert, l'appelant est rafraîchi
        opener = browser.click("f:pickParcelsWindow-act-wrp-cmd");
        url = popUpUrl(opener, "pickParcelsWindow");
        assertTrue(url, url.contains("openerController=navFarmParcelsCtrl&openerProperty=parcels"));
        browser.get(url);
        // assignKeep keeps the pop-up window open and refreshes the opener through window.opener
        // instead of parent.
        browser.click("f:assignKeep-act-wrp-cmd");
        assertContains(text(browser.page), "Veuillez sélectionner au moins un élément");
        Map<String, String> two = checked(browser.page, "parcelRows", TAG + "-1");
        two.putAll(checked(browser.page, "parcelRows", TAG + "-2"));
        browser.click("f:assignKeep-act-wrp-cmd", two);
        assertContains(browser.page, "window.opener.document.forms[0].submit()");
        assertTrue("le pop-up reste affiché", browser.page.contains("id=\"f:parcelTable\""));
        browser.page = opener;
        browser.click(null, immediateRender());
        // The page text shows each parcel's reference followed by its seeded area.
        assertContains(text(browser.page), TAG + "-1 1.5");
        assertContains(text(browser.page), TAG + "-2 1.5");

        // one-to-many en fermant le pop-up (fenêtre modale)
        opener = browser.click("f:pickParcels-act-wrp-cmd");
        browser.get(popUpUrl(opener, "pickParcels"));
        browser.click("f:assign-act-wrp-cmd", checked(browser.page, "parcelRows", TAG + "-3"));
        assertContains(browser.page, "parent.document.forms[0].submit()");
        browser.page = opener;
        browser.click(null, immediateRender());
        assertContains(text(browser.page), TAG + "-3");

        String owner = "select p.first_name from farm f join person p on p.id = f.owner_id where f.name = '" + farm + "'";
        // Picks only change the page. The database still holds Ana until save is clicked.
        assertEquals("rien d'enregistré avant « Enregistrer »", "Ana", queryString(owner));
        browser.click("f:save-act-wrp-cmd");
        assertContains(text(browser.page), "L’enregistrement a été effectué");
        assertEquals("Bruno", queryString(owner));
        // Three parcels: TAG-1 and TAG-2 from the kept-open window and TAG-3 from the modal
        // pop-up.
        assertEquals("3", queryString("select count(*) from parcel p join farm f on f.id = p.farm_id where f.name = '"
                + farm + "' and p.reference like '" + TAG + "-%'"));
    }

    // ------------------------------------------------------------------------

    private static Connection connect() throws SQLException {
        // Defaults match those that startServer sets for orion.pg.port. The database name can be
        // changed through orion.pg.database.
        return DriverManager.getConnection("jdbc:postgresql://127.0.0.1:" + System.getProperty("orion.pg.port", "55432")
                + "/" + System.getProperty("orion.pg.database", "orion"), "orion", "orion");
    }

    /**
     * Returns the first column of the first row as text, so counts come back as strings such as
     * "2". It fails the test when the query returns no row.
     */
    private static String queryString(String sql) throws SQLException {
        try (Connection connection = connect(); Statement statement = connection.createStatement();
                ResultSet result = statement.executeQuery(sql)) {
            assertTrue(sql, result.next());
            return result.getString(1);
        }
    }

    /**
     * On failure the message shows the page as plain text, without tags or scripts.
     */
    private static void assertContains(String page, String expected) {
        assertTrue("absent : " + expected + "\n" + text(page), page.contains(expected));
    }

    /** @return le rang de la ligne du tableau dont la cellule donnée porte le texte. */
    private static int row(String page, String repeat, String cell, String value) {
        // Matches ids such as f:farmRows:3:dName followed directly by the quoted text, for example
        // ...>Wiz Un abc< gives 3. Only the first matching row is used, and the text must be the
        // whole cell content.
        Matcher matcher = Pattern.compile("id=\"f:" + repeat + ":(\\d+):" + cell + "\"[^>]*>" + Pattern.quote(value) + "<")
                .matcher(page);
        assertTrue("pas de ligne " + value, matcher.find());
        return Integer.parseInt(matcher.group(1));
    }

    /** @return la case à cocher de la ligne du pop-up dont le nom est donné. */
    private static Map<String, String> checked(String page, String repeat, String value) {
        Map<String, String> fields = new HashMap<String, String>();
        // Gives the checkbox field of the row whose dName cell holds the value, checked as "on",
        // ready to merge into a click.
        fields.put("f:" + repeat + ":" + row(page, repeat, "dName", value) + ":sel", "on");
        return fields;
    }

    /** @return l'étape affichée de l'assistant (son panneau). */
    private static String currentStep(String page) {
        // Only the three farm wizard panels are matched. The first such section in the page is the
        // current step.
        return find(page, "<section id=\"f:(identity|owner|summary)\"");
    }

    /** @return l'adresse du pop-up que la page ouvre pour le bouton donné. */
    private static String popUpUrl(String page, String button) {
        // Captures the url:: value up to the first comma of the orion.guide.open call for that
        // button. find unescapes &amp;, so the address is ready for a GET.
        return find(page, "orion\\.guide\\.open\\(\"url::([^,]+),,[^)]*id::" + button + ",,");
    }

    /** Rafraîchissement de l'appelant demandé par le pop-up (champ orion.navigation.immediateRender). */
    private static Map<String, String> immediateRender() {
        // The same field the pop-up's submit of the opener posts. Sent with a null control, it
        // refreshes the opener without clicking any button.
        Map<String, String> fields = new HashMap<String, String>();
        fields.put("orion.navigation.immediateRender", "true");
        return fields;
    }
}
