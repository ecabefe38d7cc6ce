package fr.quanenix.agriculture.orion.http;

import static fr.quanenix.agriculture.orion.http.JsfBrowser.find;
import static fr.quanenix.agriculture.orion.http.JsfBrowser.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jetty.server.Server;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Les pages farms/ de l'application d'exemple servie par Jetty (comme mvn jetty:run), sur la base de l'exemple : la
 * fiche d'une exploitation, la liste des exploitations et les parcelles d'une exploitation, les
 * notifications de l'entête et la liste des messages. Les exploitations du test portent le préfixe FT7, leurs
 * exploitants le préfixe Ft7 ; ils sont recréés avant chaque test.
 */
public class FarmPagesTest {

    /**
     * One Jetty server for the whole class. base is its root URL, used by every JsfBrowser.
     */
    private static Server server;

    private static String base;

    private JsfBrowser browser;

    @BeforeClass
    public static void startServer() throws Exception {
        server = JsfBrowser.startServer();
        base = JsfBrowser.baseOf(server);
    }

    @AfterClass
    public static void stopServer() throws Exception {
        try {
            // Inside try so the server still stops if the clean-up throws.
            clear();
        } finally {
            if (server != null) {
                server.stop();
            }
        }
    }

    /** Trois exploitants, trois exploitations (dont deux parcelles pour FT7 Alpha). */
    @Before
    public void seed() throws Exception {
        // Also removes rows left behind by a run that stopped part-way.
        clear();
        // base d'un poste de developpeur creee avant que la reference ne soit unique par exploitation
        execute("alter table parcel drop constraint if exists parcel_reference_key");
        // Ids come from the sequences, so they cannot collide with rows that the sample's own
        // sequences hand out.
        execute("insert into person (id, first_name, last_name) values (nextval('person_id_seq'), 'Aline', 'Ft7Martin'),"
                + " (nextval('person_id_seq'), 'Boris', 'Ft7Durand'), (nextval('person_id_seq'), 'Carla', 'Ft7Petit')");
        // Each owner is found by last name. This relies on the Ft7 last names being unique, which
        // clear() ensures by deleting them first.
        execute("insert into farm (id, name, city, organic, creation_date, owner_id) select nextval('farm_id_seq'), n, c,"
                + " false, date '2001-03-12', (select id from person where last_name = o) from (values"
                + " ('FT7 Alpha', 'Ft7ville-Nord', 'Ft7Martin'), ('FT7 Beta', 'Ft7ville-Sud', 'Ft7Durand'),"
                + " ('FT7 Gamma', 'Ft7bourg', 'Ft7Petit')) v(n, c, o)");
        // Both parcels belong to FT7 Alpha; Beta and Gamma start with none.
        execute("insert into parcel (id, reference, area, crop, farm_id) select nextval('parcel_id_seq'), r, a, 'blé',"
                + " (select id from farm where name = 'FT7 Alpha') from (values ('A-01', 10.0), ('A-02', 5.5)) v(r, a)");
        browser = new JsfBrowser(base);
    }

    /**
     * Nouvelle exploitation ; le nom obligatoire laissé vide et des dates hors de leurs bornes sont refusés, la
     * règle de la description est montrée à côté du champ ; toutes les saisies sont enregistrées ; la saisie assistée propose les
     * communes ; annuler abandonne une modification, enregistrer et fermer revient à la liste, supprimer efface.
     */
    @Test
    public void farmFormChecksItsInputsAndSavesThem() throws Exception {
        browser.get("/farms/farmList.xhtml");
        click("f:newFarm-act-wrp-cmd");
        assertTrue(browser.page.contains("id=\"f:farmForm\""));
        // The value posted for a select is the option's value, not its label.
        String aline = option("f:owner-out", "Aline Ft7Martin");

        // An empty name, a date before 1950 and a time after 10:00 break three checks in one
        // submission.
        Map<String, String> fields = fields("f:name-out", "", "f:owner-out", aline, "f:creationDate-out", "1940-01-01",
                "f:milkingTime-out", "11:00");
        click("f:save-act-wrp-cmd", fields);
        String page = text(browser.page);
        assertTrue(page, page.contains("Vous devez indiquer une valeur"));
        assertTrue(page, page.contains("La valeur doit être comprise entre 01/01/1950 et 31/12/2030"));
        assertTrue(page, page.contains("La valeur doit être comprise entre 04:00 et 10:00"));
        // Ft7Martin still owns only the seeded FT7 Alpha, so the refused form saved nothing.
        assertEquals("1", value("select count(*) from farm f join person p on p.id = f.owner_id where p.last_name = 'Ft7Martin'"));

        // putAll keeps the owner from the first map. The description is 201 characters, one more
        // than the 200 the message names.
        fields.putAll(fields("f:name-out", "FT7 Longue", "f:description-out", "x".repeat(201), "f:creationDate-out", "2019-04-02", "f:milkingTime-out",
                "06:15"));
        click("f:save-act-wrp-cmd", fields);
        // The message must appear within 400 characters after the field's message element, which
        // shows it is placed next to the field.
        assertTrue(browser.page, Pattern.compile("id=\"f:description-msg\".{0,400}Description : 200 caract", Pattern.DOTALL)
                .matcher(browser.page).find());
        assertEquals("0", value("select count(*) from farm where name = 'FT7 Longue'"));

        // la commune : les communes deja saisies qui commencent par le texte tape (requete ajax de completion)
        String proposals = browser.ajax("f:city-out", "f:city-out", "f:city-data",
                fields("f:city-out", "ft7v", "params", "f:city-evt=start"));
        // "ft7v" matches the start of the two Ft7ville cities whatever the case, but not Ft7bourg.
        assertTrue(proposals, proposals.contains("data-o-value=\"Ft7ville-Nord\""));
        assertTrue(proposals, proposals.contains("data-o-value=\"Ft7ville-Sud\""));
        assertFalse(proposals, proposals.contains("Ft7bourg"));

        // Checkbox values are the ranks returned by checkbox(), not person ids.
        fields.putAll(fields("f:name-out", "FT7 Neuve", "f:city-out", "Ft7ville-Nord", "f:description-out",
                "Élevage laitier", "f:accessCode-out", "code42", "f:organic-out", "on", "f:advisor-out",
                checkbox("f:advisor-out", "Boris Ft7Durand"), "f:workers-out", checkbox("f:workers-out", "Carla Ft7Petit"),
                "f:lastVisit-out", "2024-03-15T09:30"));
        click("f:save-act-wrp-cmd", fields);
        assertTrue(text(browser.page), text(browser.page).contains("L’enregistrement a été effectué."));
        // One string holds every saved column. organic::text gives "true", and the date, timestamp
        // and time use PostgreSQL's text forms.
        assertEquals("Ft7ville-Nord|Élevage laitier|code42|true|Ft7Martin|Ft7Durand|2019-04-02|2024-03-15 09:30:00|06:15:00|Ft7Petit",
                value("select f.city || '|' || f.description || '|' || f.access_code || '|' || f.organic::text || '|'"
                        + " || o.last_name || '|' || a.last_name || '|' || f.creation_date || '|' || f.last_visit || '|'"
                        + " || f.milking_time || '|' || w.last_name from farm f join person o on o.id = f.owner_id"
                        + " join person a on a.id = f.advisor_id join farm_worker fw on fw.farm_id = f.id"
                        + " join person w on w.id = fw.person_id where f.name = 'FT7 Neuve'"));

        // annuler : la modification n'est pas appliquee, la fiche revient telle qu'enregistree
        click("f:cancel-act-wrp-cmd", fields("f:city-out", "Ailleurs"));
        // Both the page and the stored row still hold the saved city.
        assertEquals("Ft7ville-Nord", find(browser.page, "id=\"f:city-out\"[^>]*value=\"([^\"]*)\""));
        assertEquals("Ft7ville-Nord", value("select city from farm where name = 'FT7 Neuve'"));

        click("f:saveAndClose-act-wrp-cmd");
        assertTrue(browser.page.contains("id=\"f:farmTable\""));
        openFarm("FT7 Neuve");
        click("f:delete-act-wrp-cmd");
        assertEquals(text(browser.page), "0", value("select count(*) from farm where name = 'FT7 Neuve'"));
        assertTrue(text(browser.page), text(browser.page).contains("La suppression a été effectuée."));
    }

    /**
     * La liste pagine par le nombre de lignes choisi, dans l'ordre des noms, avec les métriques de son tableau ;
     * une ligne cochée s'ouvre ; les parcelles d'une exploitation : nouvelle ligne, suppression de ligne, consultation
     * dans la fiche esclave, copier-coller et couper-coller vers d'autres exploitations.
     */
    @Test
    public void farmListPagesSelectsAndEditsParcels() throws Exception {
        browser.get("/farms/farmList.xhtml");
        List<String> names = column("select name from farm order by name");
        assertTrue(browser.page.contains("data-o-what=\"count\"") && browser.page.contains("data-o-what=\"sum\""));

        // The range link labelled 2 sets two rows per page.
        click(find(browser.page, "id=\"(f:ranges:\\d+:setRows-act-wrp-cmd)\"[^>]*>2<"));
        assertEquals(names.subList(0, 2), rowNames());
        // Ceiling of names.size() / 2 page links, e.g. 5 farms give 3 pages.
        assertEquals((names.size() + 1) / 2, count(browser.page, "goPage-act-wrp-cmd\""));
        click("f:pages:1:goPage-act-wrp-cmd");
        // The second page holds rows 2 and 3. Math.min covers a table of fewer than four farms.
        assertEquals(names.subList(2, Math.min(4, names.size())), rowNames());

        // toutes les lignes, FT7 Alpha cochee puis Modifier
        click(find(browser.page, "id=\"(f:ranges:\\d+:setRows-act-wrp-cmd)\"[^>]*>" + names.size() + "<"));
        assertEquals(names, rowNames());
        // All rows are shown, so the checkbox index is the farm's position among all names.
        click("f:modifyFarm-act-wrp-cmd", fields("f:farmRows:" + names.indexOf("FT7 Alpha") + ":select", "on"));
        assertEquals("FT7 Alpha", find(browser.page, "id=\"f:name-out\"[^>]*value=\"([^\"]*)\""));
        assertEquals(List.of("A-01", "A-02"), references());
        assertTrue(browser.page.contains("id=\"f:areaSum\"") && browser.page.contains("id=\"f:areaAverage\""));

        // nouvelle ligne, remplie, enregistree ; puis supprimee
        click("f:newLine-act-wrp-cmd");
        // The new line gets the reference P1 before it is filled in.
        assertEquals(text(browser.page), List.of("A-01", "A-02", "P1"), references());
        // The new line is row 2, after A-01 and A-02.
        click("f:save-act-wrp-cmd", fields("f:parcelRows:2:reference-out", "A-03", "f:parcelRows:2:area-out", "2.5"));
        assertEquals("A-01 10|A-02 5.5|A-03 2.5", parcels("FT7 Alpha"));
        // Deleting a line changes only the page; the save below writes the change to the database.
        click("f:deleteLine-act-wrp-cmd", fields("f:parcelRows:2:selectParcel", "on"));
        assertEquals(List.of("A-01", "A-02"), references());
        click("f:save-act-wrp-cmd");
        assertEquals("A-01 10|A-02 5.5", parcels("FT7 Alpha"));

        // consultation d'une ligne : la fiche esclave
        click("f:parcelRows:1:inspect-act-wrp-cmd");
        assertTrue(text(browser.page), text(browser.page).contains("Parcelle A-02"));

        // copier A-01 vers FT7 Beta (la ligne consultee, cochee, est decochee), couper A-02 vers FT7 Gamma
        assertTrue(browser.page.matches("(?s).*id=\"f:parcelRows:1:selectParcel\"[^>]*checked.*"));
        click("f:copy-act-wrp-cmd", fields("f:parcelRows:0:selectParcel", "on", "f:parcelRows:1:selectParcel", null));
        openFarm("FT7 Beta");
        click("f:paste-act-wrp-cmd");
        assertEquals(List.of("A-01"), references());
        openFarm("FT7 Alpha");
        click("f:cut-act-wrp-cmd", fields("f:parcelRows:1:selectParcel", "on"));
        openFarm("FT7 Gamma");
        click("f:paste-act-wrp-cmd");
        assertEquals(List.of("A-02"), references());
        // The cut removed A-02 from Alpha, while the copy left A-01 in place.
        assertEquals("A-01 10", parcels("FT7 Alpha"));
        assertEquals("A-01 10", parcels("FT7 Beta"));
        assertEquals("A-02 5.5", parcels("FT7 Gamma"));
    }

    /**
     * Le code d'accès n'est pas réaffiché ; laissé vide (le navigateur poste le champ vide), il garde la valeur
     * enregistrée, que la fiche soit enregistrée ou supprimée sans modification signalée.
     */
    @Test
    public void untouchedAccessCodeKeepsItsValue() throws Exception {
        // Set directly in the database because the page never shows the access code again.
        execute("update farm set access_code = 'code42' where name = 'FT7 Beta'");
        openFarm("FT7 Beta");
        click("f:save-act-wrp-cmd", fields("f:city-out", "Ft7ville-Est", "f:accessCode-out", ""));
        assertEquals("Ft7ville-Est|code42", value("select city || '|' || access_code from farm where name = 'FT7 Beta'"));
        openFarm("FT7 Beta");
        click("f:delete-act-wrp-cmd", fields("f:accessCode-out", ""));
        assertEquals(text(browser.page), "0", value("select count(*) from farm where name = 'FT7 Beta'"));
    }

    /** « Détail » montre la parcelle de sa ligne, même quand une autre ligne est cochée. */
    @Test
    public void inspectShowsTheLineOfItsLink() throws Exception {
        openFarm("FT7 Alpha");
        // Row 1 is checked while row 0's link is clicked, so the detail must follow the link, not
        // the selection.
        click("f:parcelRows:0:inspect-act-wrp-cmd", fields("f:parcelRows:1:selectParcel", "on"));
        assertTrue(text(browser.page), text(browser.page).contains("Parcelle A-01"));
    }

    /**
     * Deux bilans demandés donnent deux notifications dans l'entête, dont une est fermée ; la liste des messages
     * des avertissements (un par page) a son pager et les classes de gravité que son filtre lit.
     */
    @Test
    public void notificationsAreListedAndClosedAndMessagesArePaged() throws Exception {
        browser.get("/farms/farmList.xhtml");
        click("f:farmReport-act-wrp-cmd");
        click("f:farmReport-act-wrp-cmd");
        // Reports arrive asynchronously, so the list page is polled every 200 ms for up to 20 s.
        // The assert below then reports the last count seen.
        long end = System.currentTimeMillis() + 20000;
        while (!"2".equals(notificationsCount()) && System.currentTimeMillis() < end) {
            Thread.sleep(200);
        }
        assertEquals("2", notificationsCount());
        assertEquals(2, count(browser.page, "role=\"notification\""));
        assertTrue(browser.page.contains("data-o-title=\"Rapport prêt : Bilan de l'exploitation\""));
        click("f:notificationRows:0:closeNotification-act-wrp-cmd");
        assertEquals("1", find(browser.page, "id=\"notificationsCount\">(\\d+)<"));
        assertEquals(1, count(browser.page, "role=\"notification\""));

        // une exploitation au code d'acces court : avertissement a confirmer
        click("f:newFarm-act-wrp-cmd");
        // "abc" has fewer than 6 characters. This gives a warning, yet the farm is saved, and
        // submitting again confirms it.
        click("f:save-act-wrp-cmd", fields("f:name-out", "FT7 Code Court", "f:accessCode-out", "abc",
                "f:owner-out", option("f:owner-out", "Carla Ft7Petit")));
        // One message per page, so two messages need the pager.
        assertTrue(browser.page, browser.page.contains("data-o-pagesize=\"1\""));
        assertTrue(browser.page.contains("role=\"messages-pager\""));
        assertTrue(browser.page, Pattern.compile("class=\"alert alert-info[^\"]*\">.{0,200}avec des avertissements", Pattern.DOTALL)
                .matcher(browser.page).find());
        assertTrue(browser.page, Pattern.compile("class=\"alert alert-warn[^\"]*\">.{0,300}Code d'accès : moins de 6 caractères", Pattern.DOTALL)
                .matcher(browser.page).find());
        assertEquals("abc", value("select access_code from farm where name = 'FT7 Code Court'"));
        click("f:save-act-wrp-cmd");
        assertTrue(text(browser.page), text(browser.page).contains("L’enregistrement a été effectué."));
        assertTrue(browser.page.contains("id=\"f:farmForm\""));
    }

    // ------------------------------------------------------------------------

    /**
     * Clic sur un contrôle de la page courante : ses champs, avec l'option choisie de chaque liste déroulante (que
     * {@link JsfBrowser} ne poste pas), complétés par ceux donnés.
     */
    private void click(String control, Map<String, String> fields) throws Exception {
        // Insertion order is kept. The selected options go in first, and any given field with the
        // same name replaces them.
        Map<String, String> posted = new LinkedHashMap<String, String>();
        Matcher select = Pattern.compile("<select[^>]*name=\"([^\"]+)\"[^>]*>(.*?)</select>", Pattern.DOTALL)
                .matcher(browser.page);
        while (select.find()) {
            // The option must have its value attribute directly followed by " selected"; a select
            // with no such option posts nothing.
            Matcher selected = Pattern.compile("<option value=\"([^\"]*)\" selected").matcher(select.group(2));
            if (selected.find()) {
                posted.put(select.group(1), selected.group(1));
            }
        }
        if (fields != null) {
            posted.putAll(fields);
        }
        browser.click(control, posted);
    }

    private void click(String control) throws Exception {
        click(control, null);
    }

    private String notificationsCount() throws Exception {
        browser.get("/farms/farmList.xhtml");
        return find(browser.page, "id=\"notificationsCount\">(\\d+)<");
    }

    /** Ouvre la fiche d'une exploitation depuis la liste, toutes les lignes affichées. */
    private void openFarm(String name) throws Exception {
        browser.get("/farms/farmList.xhtml");
        // All rows are shown first, so the farm's link is on the page whatever its position.
        click(find(browser.page, "id=\"(f:ranges:\\d+:setRows-act-wrp-cmd)\"[^>]*>\\d+</a>[^<]*</div>"));
        // The name goes into the pattern unescaped, so it must contain no regex metacharacters.
        click(find(browser.page, "id=\"(f:farmRows:\\d+:openFarm-act-wrp-cmd)\"[^>]*>" + name + "<"));
    }

    /** @return la valeur (index) de l'option de ce libellé d'une liste déroulante ou de boutons radio */
    private String option(String name, String label) {
        // The label also goes into the pattern unescaped. If no option matches, the radio or
        // checkbox labels are searched instead.
        Matcher option = Pattern.compile("<option value=\"(\\d+)\"[^>]*>" + label + "<").matcher(browser.page);
        if (option.find()) {
            return option.group(1);
        }
        return checkbox(name, label);
    }

    /** @return la valeur de la case (ou du bouton radio) de ce libellé : son rang, celui de son identifiant */
    private String checkbox(String name, String label) {
        // Returns the rank after "name:" in the label's for attribute, e.g. for="f:workers-out:2"
        // gives "2".
        return find(browser.page, "<label for=\"" + name + ":(\\d+)\"[^>]*>(?:<input[^>]*>)?\\s*" + label + "\\s*</label>");
    }

    private List<String> rowNames() {
        List<String> names = new ArrayList<String>();
        Matcher row = Pattern.compile("openFarm-act-wrp-cmd\"[^>]*>([^<]+)<").matcher(browser.page);
        while (row.find()) {
            names.add(row.group(1));
        }
        return names;
    }

    private List<String> references() {
        List<String> references = new ArrayList<String>();
        Matcher reference = Pattern.compile("id=\"f:parcelRows:\\d+:reference-out\"[^>]*value=\"([^\"]*)\"")
                .matcher(browser.page);
        while (reference.find()) {
            references.add(reference.group(1));
        }
        return references;
    }

    /** Enregistrer pendant la complétion de la commune ; les requêtes d'une session passent l'une après l'autre. */
    @Test
    public void aSaveDuringTheCityCompletionIsSaved() throws Exception {
        openFarm("FT7 Beta");
        ExecutorService completions = Executors.newSingleThreadExecutor();
        try {
            // Five rounds let the save and the completion meet in different orders. Each round
            // waits for its completion before the next one starts.
            for (int round = 1; round <= 5; round++) {
                JsfBrowser completion = new JsfBrowser(base);
                // The same cookie means the same session, so the two requests compete for the same
                // session.
                completion.cookie = browser.cookie;
                // The completion posts from the form page just as it was when the save was
                // clicked.
                completion.page = browser.page;
                Future<String> proposals = completions.submit(() -> completion.ajax("f:city-out", "f:city-out",
                        "f:city-data", fields("f:city-out", "Ft7", "params", "f:city-evt=start")));
                click("f:save-act-wrp-cmd", fields("f:city-out", "Ft7ville-" + round));
                assertTrue(text(browser.page), text(browser.page).contains("L’enregistrement a été effectué."));
                // Rethrows a failed completion as an ExecutionException.
                proposals.get();
            }
        } finally {
            completions.shutdown();
        }
        // The city from the last round shows that every save was applied in order.
        assertEquals("Ft7ville-5", value("select city from farm where name = 'FT7 Beta'"));
    }

    /** Les requêtes terminées rendent leurs connexions ; de nouvelles sessions n'en gardent pas chacune une. */
    @Test
    public void finishedRequestsGiveTheirConnectionsBack() throws Exception {
        // Counts connections to the sample database. Each call to value() opens its own
        // connection, so both counts include one of its own.
        String connections = "select count(*) from pg_stat_activity where datname = current_database()";
        int before = Integer.parseInt(value(connections));
        for (int session = 0; session < 8; session++) {
            new JsfBrowser(base).get("/farms/farmList.xhtml");
        }
        int held = Integer.parseInt(value(connections)) - before;
        // Eight new sessions must add fewer than 4 connections, so the sessions do not each keep
        // one.
        assertTrue(held + " connexions de plus", held < 4);
    }

    private static int count(String text, String what) {
        int count = 0;
        // Searching from one past each match start also counts occurrences that overlap.
        for (int i = text.indexOf(what); i >= 0; i = text.indexOf(what, i + 1)) {
            count++;
        }
        return count;
    }

    private static Map<String, String> fields(String... namesAndValues) {
        Map<String, String> fields = new LinkedHashMap<String, String>();
        // Arguments come as name, value pairs. An odd count throws ArrayIndexOutOfBoundsException,
        // and a repeated name keeps its last value.
        for (int i = 0; i < namesAndValues.length; i += 2) {
            fields.put(namesAndValues[i], namesAndValues[i + 1]);
        }
        return fields;
    }

    // base de l'exemple (celle que sert l'application : env.properties, ou la propriete systeme)

    private static Connection connect() throws SQLException {
        // The port and database default to 55432 and orion, and can be changed with the
        // orion.pg.port and orion.pg.database system properties.
        return DriverManager.getConnection("jdbc:postgresql://127.0.0.1:" + System.getProperty("orion.pg.port", "55432")
                + "/" + System.getProperty("orion.pg.database", "orion"), "orion", "orion");
    }

    private static void execute(String sql) throws SQLException {
        // A new connection for each statement, closed by try-with-resources. With JDBC's default
        // auto-commit, each statement is committed straight away.
        try (Connection connection = connect(); Statement statement = connection.createStatement()) {
            statement.execute(sql);
        }
    }

    private static List<String> column(String sql) throws SQLException {
        List<String> values = new ArrayList<String>();
        try (Connection connection = connect(); Statement statement = connection.createStatement();
                ResultSet result = statement.executeQuery(sql)) {
            while (result.next()) {
                values.add(result.getString(1));
            }
        }
        return values;
    }

    private static String value(String sql) throws SQLException {
        List<String> values = column(sql);
        // Only the first column of the first row; null when the query returns no row.
        return values.isEmpty() ? null : values.get(0);
    }

    private static String parcels(String farm) throws SQLException {
        // The farm name is placed inside SQL quotes, so it must contain no single quote.
        return String.join("|", column("select p.reference || ' ' || p.area from parcel p join farm f on f.id = p.farm_id"
                + " where f.name = '" + farm + "' order by p.reference"));
    }

    private static void clear() throws SQLException {
        // The lower(name) form also catches test farms whose names were typed in lower case.
        String farms = "(select id from farm where name like 'FT7 %' or lower(name) like 'ft7 %')";
        // Parcels and farm_worker rows are deleted before the farms, and farm_worker rows before
        // the persons, so no foreign key still points at a deleted row.
        execute("delete from parcel where farm_id in " + farms + "; delete from farm_worker where farm_id in " + farms
                + "; delete from farm where id in " + farms + "; delete from farm_worker where person_id in"
                + " (select id from person where last_name like 'Ft7%'); delete from person where last_name like 'Ft7%'");
    }
}
