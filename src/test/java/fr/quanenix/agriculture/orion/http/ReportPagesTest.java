package fr.quanenix.agriculture.orion.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import fr.quanenix.agriculture.orion.http.JsfBrowser.Response;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jetty.server.Server;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Dans le programme démarré (Jetty, comme WebApplicationStartTest) : depuis la liste des parcelles
 * (reports/parcels.xhtml), les boutons de rapport (CSV des parcelles choisies, fiche PDF, envoi par courriel que le
 * moteur refuse), puis les rapports du contexte « parcelles » (reports/reports.xhtml) : configuration et format
 * choisis, lancement ; chaque document revient au navigateur par ReportServlet, sous la référence que porte sa
 * notification.
 */
public class ReportPagesTest {

    /**
     * The three references inserted by startServer all share the RP- prefix, which the cleanup
     * statements delete by.
     */
    private static final String[] PARCELS = { "RP-A", "RP-B", "RP-C" };

    private static Server server;

    private static String base;

    private static String cookie;

    @BeforeClass
    public static void startServer() throws Exception {
        server = JsfBrowser.startServer();
        base = JsfBrowser.baseOf(server);
        // trois parcelles d'une exploitation (tables créées au démarrage), retirées à la fin
        sql("delete from parcel where reference like 'RP-%'", "delete from farm where id = 913001",
                "delete from person where id = 913001",
                "insert into person (id, first_name, last_name) values (913001, 'Alice', 'Martin')",
                "insert into farm (id, name, owner_id) values (913001, 'Ferme RP', 913001)",
                "insert into parcel (id, reference, area, crop, farm_id) values (913001, 'RP-A', 150, 'blé', 913001),"
                        + " (913002, 'RP-B', 80, 'orge', 913001), (913003, 'RP-C', 200, 'colza', 913001)");
    }

    @AfterClass
    public static void stopServer() throws Exception {
        // The rows are deleted before the server stops, and the finally block stops the server
        // even if a delete fails.
        try {
            sql("delete from parcel where reference like 'RP-%'", "delete from farm where id = 913001",
                    "delete from person where id = 913001");
        } finally {
            if (server != null) {
                server.stop();
            }
        }
    }

    @Test
    public void reportsFromAListAndFromTheReportsOfItsContextComeBackToTheBrowser() throws Exception {
        String list = get("/reports/parcels.xhtml");
        assertTrue(list, list.contains("Liste (CSV)") && list.contains("Tous les rapports"));

        // bouton de rapport : la liste des parcelles choisies, en CSV, vers la vue
        list = post("/reports/parcels.xhtml", list, "f:listCsv-act-wrp-cmd", selected(list, "rows", "dRef", "RP-A"),
                selected(list, "rows", "dRef", "RP-C"));
        // lastReport takes the last notification on the page, so the CSV's link cannot be picked
        // up again after later buttons add more.
        Document csv = lastReport(list);
        assertEquals("application/vnd.ms-excel", csv.type);
        assertTrue(csv.disposition, csv.disposition.contains("filename=\"parcelles.csv\""));
        String rows = new String(csv.body, StandardCharsets.UTF_8);
        // The CSV starts with area and then reference, and the integer area 150 comes back as
        // "150.0". RP-B is not selected, so it must be absent.
        assertTrue(rows, rows.startsWith("\"area\",\"reference\"") && rows.contains("\"150.0\",\"RP-A\"")
                && rows.contains("\"200.0\",\"RP-C\"") && !rows.contains("RP-B"));

        // la fiche des parcelles choisies : format et cible par défaut du rapport (PDF, vue)
        list = post("/reports/parcels.xhtml", list, "f:sheet-act-wrp-cmd", selected(list, "rows", "dRef", "RP-B"));
        Document pdf = lastReport(list);
        assertEquals("application/pdf", pdf.type);
        // ISO-8859-1 maps each byte to exactly one char, so the binary PDF survives decoding for
        // the text checks.
        String text = new String(pdf.body, StandardCharsets.ISO_8859_1);
        assertTrue(text, text.startsWith("%PDF-") && text.contains("(Fiche parcelle) Tj")
                && text.contains("| RP-B |") && !text.contains("RP-A"));

        // envoi par courriel : proposé par le catalogue, refusé par le moteur
        list = post("/reports/parcels.xhtml", list, "f:listMail-act-wrp-cmd");
        assertTrue(list, list.contains("Cette cible de rapport n&rsquo;est pas prise en charge par le moteur"));

        // les rapports du contexte « parcelles » de la parcelle choisie, groupés par cible
        String reports = post("/reports/parcels.xhtml", list, "f:reports-act-wrp-cmd",
                selected(list, "rows", "dRef", "RP-B"));
        assertTrue(reports, reports.contains("<title>Orion - Rapports du contexte"));
        assertTrue(reports, reports.contains("Affichage dans une nouvelle fenêtre")
                && reports.contains("Enregistrement dans un fichier"));
        // la liste des parcelles, ses formats, CSV choisi, lancée
        String configuration = selected(reports, "configurationRows", "cdLabel", "Liste des parcelles");
        reports = post("/reports/reports.xhtml", reports, "f:chooseConfiguration-act-wrp-cmd", configuration);
        // configuration is "name=on". Without "=on" the field name must be followed directly by
        // the checked attribute, proving the choice was kept.
        assertTrue(reports, reports.contains(configuration.replace("=on", "") + "\" checked=\"checked\""));
        reports = post("/reports/reports.xhtml", reports, "f:launch-act-wrp-cmd", configuration,
                selected(reports, "formatRows", "fdName", "CSV"));
        Document launched = lastReport(reports);
        rows = new String(launched.body, StandardCharsets.UTF_8);
        assertTrue(rows, rows.contains("\"80.0\",\"RP-B\"") && !rows.contains("RP-A") && !rows.contains("RP-C"));

        // hors de la session : rien
        HttpURLConnection anonymous = (HttpURLConnection) new URL(base + "/servlet/ReportServlet?ref="
                + find(reports, "ReportServlet\\?ref=([^']+)'")).openConnection();
        assertEquals(404, anonymous.getResponseCode());
        // The same document did come back inside the session, so the 404 is about the session and
        // not a missing document.
        assertFalse(launched.body.length == 0);
    }

    // ------------------------------------------------------------------------

    private static final class Document {
        String type;
        String disposition;
        byte[] body;
    }

    /** Le document de la dernière notification, ouvert comme le fait son script (ViewTarget). */
    private static Document lastReport(String page) throws IOException {
        // Only links inside data-o-script attributes count, and the loop keeps the last match.
        Matcher matcher = Pattern.compile("data-o-script=\"[^\"]*'(/servlet/ReportServlet\\?ref=[^']+)'").matcher(page);
        String url = null;
        while (matcher.find()) {
            url = matcher.group(1);
        }
        assertTrue(page, url != null);
        HttpURLConnection connection = open(url);
        // status() runs before the headers and body are read, so a new session cookie is kept for
        // the next requests.
        assertEquals(200, status(connection));
        Document document = new Document();
        document.type = connection.getContentType();
        document.disposition = connection.getHeaderField("Content-Disposition");
        document.body = read(connection.getInputStream());
        return document;
    }

    /** Le champ de la case de la ligne dont la cellule (id) porte ce texte, cochée. */
    private static String selected(String page, String repeat, String cell, String text) {
        // The row index comes from the cell's id. The quoted text must be followed by "<", so it
        // matches the whole cell and not a prefix.
        String row = find(page, "id=\"f:" + repeat + ":(\\d+):" + cell + "\" role=\"gridcell\">" + Pattern.quote(text) + "<");
        // The selector field is any name ending in "selector" or "Selector" in the same row,
        // whatever the table calls it.
        Matcher selector = Pattern.compile("name=\"(f:" + repeat + ":" + row + ":[a-zA-Z]*[sS]elector)\"").matcher(page);
        assertTrue(page, selector.find());
        // The result has the "name=value" form that post splits.
        return selector.group(1) + "=on";
    }

    private static String find(String text, String regex) {
        Matcher matcher = Pattern.compile(regex).matcher(text);
        assertTrue("absent : " + regex + "\n" + text, matcher.find());
        return matcher.group(1);
    }

    private static String get(String path) throws IOException {
        return send("GET", path, null);
    }

    /** Soumet le formulaire de la page (état de la vue, séquence de page) par ce bouton, avec ces champs. */
    private static String post(String path, String page, String button, String... fields) throws IOException {
        // Insertion order is kept, and a field given twice keeps its last value.
        Map<String, String> form = new LinkedHashMap<String, String>();
        form.put("f", "f");
        form.put("javax.faces.ViewState", find(page, "name=\"javax.faces.ViewState\" id=\"[^\"]*\" value=\"([^\"]+)\""));
        form.put("orion.navigation.pageSeq", find(page, "name=\"orion.navigation.pageSeq\" value=\"([^\"]+)\""));
        form.put("orion.navigation.context", find(page, "name=\"orion.navigation.context\" value=\"([^\"]+)\""));
        form.put(button, button);
        for (String field : fields) {
            // The split is at the first '=', so the value itself may contain '='.
            form.put(field.substring(0, field.indexOf('=')), field.substring(field.indexOf('=') + 1));
        }
        return send("POST", path, form);
    }

    /** Une page (statut 200) ; la session ouverte par le serveur est gardée pour les requêtes suivantes. */
    private static String send(String method, String path, Map<String, String> form) throws IOException {
        Response response = JsfBrowser.request(base, method, path, cookie, form, false);
        cookie = response.cookie;
        assertEquals(200, response.status);
        return response.body;
    }

    private static HttpURLConnection open(String path) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(base + path).openConnection();
        // Redirects are not followed, so the status checked is the servlet's own.
        connection.setInstanceFollowRedirects(false);
        connection.setRequestProperty("Accept-Language", "fr");
        if (cookie != null) {
            connection.setRequestProperty("Cookie", cookie);
        }
        return connection;
    }

    /** @return le code de la réponse ; la session ouverte par le serveur est gardée pour les requêtes suivantes */
    private static int status(HttpURLConnection connection) throws IOException {
        int status = connection.getResponseCode();
        String setCookie = connection.getHeaderField("Set-Cookie");
        // Only the JSESSIONID cookie is kept, and its attributes after the first ';' are dropped.
        if (setCookie != null && setCookie.startsWith("JSESSIONID")) {
            cookie = setCookie.split(";")[0];
        }
        return status;
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream stream = in) {
            stream.transferTo(bytes);
        }
        return bytes.toByteArray();
    }

    private static void sql(String... statements) throws Exception {
        // orion.pg.port has no default and must be set; the database name defaults to orion.
        String url = "jdbc:postgresql://127.0.0.1:" + System.getProperty("orion.pg.port") + "/"
                + System.getProperty("orion.pg.database", "orion");
        try (Connection connection = DriverManager.getConnection(url, "orion", "orion");
                Statement statement = connection.createStatement()) {
            for (String sql : statements) {
                // The statements run in order on one connection, and the first failure stops the
                // remaining ones.
                statement.execute(sql);
            }
        }
    }
}
