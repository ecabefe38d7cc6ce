package fr.quanenix.agriculture.orion.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import fr.quanenix.agriculture.orion.http.JsfBrowser.Response;
import fr.quanenix.agriculture.orion.i18n.Messages;

import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringEscapeUtils;
import org.eclipse.jetty.server.Server;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Les pages de la sécurité de l'exemple, servies comme par mvn jetty:run (Jetty sur 127.0.0.1, port libre ;
 * utilisateurs, rôles et permissions de security-seed.sql) et parcourues en postant les champs des formulaires JSF.
 * Connexion refusée puis acceptée, entête, changement de rôle, rôle par défaut, déconnexion.
 * Les permissions du rôle courant décident de l'affichage d'un champ et d'un bouton, de l'exécution d'une
 * action et de l'enregistrement d'un exploitant.
 */
public class SecurityPagesTest {

    /**
     * The mark differs on every run through nanoTime, so rows left by another run cannot change
     * the counts, and the cleanup deletes only this run's rows.
     */
    private static final String MARK = "Sécurité-" + System.nanoTime();

    private static Server server;

    private static String base;

    @BeforeClass
    public static void startServer() throws Exception {
        server = JsfBrowser.startServer();
        base = JsfBrowser.baseOf(server);
    }

    @AfterClass
    public static void stopServer() throws Exception {
        try {
            // The finally block stops the server even if this delete fails.
            sql("delete from person where last_name = '" + MARK + "'");
        } finally {
            if (server != null) {
                server.stop();
            }
        }
    }

    @Test
    public void w10LogInChangeTheRoleSetTheDefaultAndLogOut() throws Exception {
        Browser browser = new Browser();
        Page login = browser.get("/login.xhtml");
        assertEquals("Non connecté", login.header("user"));

        // mauvais mot de passe : refusé, avec son message
        Page refused = login.click("login", "f:user-out", "alice", "f:password-out", "faux");
        assertTrue(refused.body, refused.shows(Messages.getMessage("security.authentication.loginFailed")));
        assertEquals("Non connecté", refused.header("user"));

        // bon mot de passe : page d'accueil, l'utilisateur et son rôle dans l'entête
        Page home = refused.click("login", "f:user-out", "alice", "f:password-out", "secret");
        assertTrue(home.url, home.url.endsWith("/index.xhtml"));
        assertEquals("alice", home.header("user"));
        // The first role depends on the default stored for alice, which this test itself changes,
        // so it is read rather than assumed.
        String firstRole = home.header("role");

        // changement de rôle depuis l'entête d'une page à fiche : les rôles d'alice, le courant coché
        Page changeRole = browser.get("/security/persons.xhtml").click("goChangeRole");
        assertTrue(changeRole.body, changeRole.shows("Changement de rôle"));
        assertEquals(List.of("gestionnaire", "lecteur", "stagiaire"), changeRole.radioLabels("f:role-out"));
        // The target role always differs from the current one, so the header change is observable.
        String other = "lecteur".equals(firstRole) ? "stagiaire" : "lecteur";
        Page changed = changeRole.click("changeRole", "f:role-out", changeRole.radioValue("f:role-out", other));
        assertEquals(other, changed.header("role"));
        assertTrue(changed.shows(Messages.getMessage("message.Messages.changeRoleOk")));

        // rôle par défaut : enregistré
        Page byDefault = changed.click("setDefaultRole", "f:role-out", changed.radioValue("f:role-out", other));
        assertTrue(byDefault.body, byDefault.shows(Messages.getMessage("message.Messages.saveActionOk")));
        // The default is checked in the database, not only in the page.
        assertEquals(other, sql("select r.name from orion_credentials c join orion_role r on r.id = c.default_role_id"
            + " where c.login = 'alice'"));

        // déconnexion : la session se termine, retour à l'accueil dans une session neuve
        String oldCookie = browser.cookie;
        Page loggedOut = byDefault.click("logout");
        assertTrue(loggedOut.url, loggedOut.url.endsWith("/index.xhtml"));
        assertEquals("Non connecté", loggedOut.header("user"));
        assertNotEquals(oldCookie, browser.cookie);
        Response stale = JsfBrowser.request(base, "GET", "/index.xhtml", oldCookie, null, false);
        // A request with the ended session's cookie is redirected to the session-gone page and not
        // served.
        assertTrue(stale.location, stale.status == 302 && stale.location.endsWith("/sessionGone.xhtml"));
    }

    @Test
    public void w15TheRoleDecidesWhatIsShownRunAndSaved() throws Exception {
        Browser browser = new Browser();
        // One login for the whole test; the roles below are switched inside this same session.
        browser.get("/login.xhtml").click("login", "f:user-out", "alice", "f:password-out", "secret");

        // lecteur : ni l'adresse ni "Supprimer" (composants protégés) ; "Enregistrer" refusé
        Page reader = actAs(browser, "lecteur");
        assertFalse(reader.body.contains("f:email-out"));
        assertFalse(reader.body.contains("f:deletePerson"));
        // The field is on the reader's page and the save is attempted, but the action itself is
        // refused.
        Page notRun = reader.click("savePerson", "f:lastName-out", MARK);
        assertTrue(notRun.body, notRun.shows(Messages.getMessage(
            "security.authorization.RoleAuthorizationPolicy.actionRefused", new Object[] { "Enregistrer" })));

        // stagiaire : "Enregistrer" s'exécute, la création de l'exploitant est refusée
        Page trainee = actAs(browser, "stagiaire");
        Page notSaved = trainee.click("savePerson", "f:lastName-out", MARK);
        assertTrue(notSaved.body, notSaved.shows(Messages.getMessage(
            "security.authorization.RoleAuthorizationPolicy.persistenceRefused", new Object[] { "create", "Person" })));
        // getString gives the count as text, so the comparison is with "0".
        assertEquals("0", sql("select count(*) from person where last_name = '" + MARK + "'"));

        // gestionnaire : voit l'adresse et "Supprimer", enregistre dans la même session
        Page manager = actAs(browser, "gestionnaire");
        assertTrue(manager.body.contains("f:email-out"));
        assertTrue(manager.body.contains("f:deletePerson"));
        Page saved = manager.click("savePerson", "f:lastName-out", MARK, "f:email-out", "x@exemple.fr");
        assertTrue(saved.body, saved.shows(Messages.getMessage("message.Messages.saveActionOk")));
        // One row means the manager's save committed, where the trainee's did not.
        assertEquals("1", sql("select count(*) from person where last_name = '" + MARK + "'"));
    }

    /** Prend le rôle par la page de changement de rôle, puis rouvre la page des exploitants. */
    private static Page actAs(Browser browser, String role) throws IOException {
        // The change goes through the page and its form, not the database, so the role applies to
        // the current session only.
        Page changeRole = browser.get("/changeRole.xhtml");
        Page changed = changeRole.click("changeRole", "f:role-out", changeRole.radioValue("f:role-out", role));
        assertEquals(role, changed.header("role"));
        return browser.get("/security/persons.xhtml");
    }

    // ------------------------------------------------------------------------ navigateur minimal

    /** Une session : son cookie, les pages obtenues en suivant les redirections. */
    private static final class Browser {
        String cookie;

        Page get(String path) throws IOException {
            return follow(JsfBrowser.request(base, "GET", path, cookie, null, false));
        }

        /**
         * The cookie is replaced at every hop, and the page's url is the last location reached.
         */
        Page follow(Response response) throws IOException {
            cookie = response.cookie;
            String url = response.url;
            while (response.status == 302) {
                url = response.location;
                // An absolute location is cut down to its path, and the next request goes again to
                // base.
                String path = url.startsWith("http") ? url.substring(url.indexOf('/', "http://".length())) : url;
                response = JsfBrowser.request(base, "GET", path, cookie, null, false);
                cookie = response.cookie;
            }
            // Only the end of the redirect chain must be 200; the body is the failure message.
            assertEquals(response.body, 200, response.status);
            return new Page(this, url, response.body);
        }
    }

    /** Une page rendue : ses champs cachés JSF et Orion, son entête. */
    private static final class Page {
        final Browser browser;
        final String url;
        final String body;

        Page(Browser browser, String url, String body) {
            this.browser = browser;
            this.url = url;
            this.body = body;
        }

        /** @return vrai si le texte de la page (entités HTML décodées) contient ce texte */
        boolean shows(String text) {
            // Decoding entities lets accented letters and apostrophes written as entities match
            // plain text.
            return StringEscapeUtils.unescapeHtml(body).contains(text);
        }

        String header(String what) {
            // The header value is the text after the icon inside the element with id
            // header-<what>, with surrounding whitespace trimmed.
            return StringEscapeUtils.unescapeHtml(
                find(body, "id=\"header-" + what + "\"[^>]*><i[^>]*></i>\\s*([^<]*?)\\s*<"));
        }

        List<String> radioLabels(String name) {
            List<String> labels = new java.util.ArrayList<String>();
            Matcher matcher = Pattern.compile("<label for=\"" + Pattern.quote(name) + ":\\d+\">\\s*([^<]*?)\\s*</label>")
                .matcher(body);
            while (matcher.find()) {
                labels.add(matcher.group(1));
            }
            return labels;
        }

        String radioValue(String name, String label) {
            // The label's for attribute gives the radio index, and the input with that id gives
            // the value to post.
            String index = find(body, "<label for=\"" + Pattern.quote(name) + ":(\\d+)\">\\s*" + Pattern.quote(label) + "\\s*<");
            return find(body, "id=\"" + Pattern.quote(name + ":" + index) + "\" value=\"([^\"]*)\"");
        }

        /** Poste le formulaire (champs donnés par paires nom, valeur) par le bouton d'identifiant donné. */
        Page click(String button, String... fields) throws IOException {
            Map<String, String> form = new LinkedHashMap<String, String>();
            form.put("f", "f");
            // Fields come in name/value pairs; an odd count throws on the last index.
            for (int i = 0; i < fields.length; i += 2) {
                form.put(fields[i], fields[i + 1]);
            }
            // The button is posted by its command id, with an empty value.
            form.put("f:" + button + "-act-wrp-cmd", "");
            form.put("javax.faces.ViewState", find(body, "name=\"javax.faces.ViewState\" id=\"[^\"]*\" value=\"([^\"]+)\""));
            form.put("orion.navigation.pageSeq", find(body, "name=\"orion.navigation.pageSeq\" value=\"([^\"]+)\""));
            form.put("orion.navigation.context", find(body, "name=\"orion.navigation.context\" value=\"([^\"]+)\""));
            // The action stops before any ';', so a session path parameter is dropped and the
            // cookie alone carries the session.
            String action = find(body, "<form id=\"f\" name=\"f\" method=\"post\" action=\"([^\";]+)");
            return browser.follow(JsfBrowser.request(base, "POST", action, browser.cookie, form, false));
        }
    }

    private static String find(String text, String regex) {
        Matcher matcher = Pattern.compile(regex).matcher(text);
        assertTrue("absent : " + regex, matcher.find());
        return matcher.group(1);
    }

    /** Une requête sur la base de l'exemple : la première colonne de la première ligne (ou rien). */
    private static String sql(String statement) throws Exception {
        String url = "jdbc:postgresql://127.0.0.1:" + System.getProperty("orion.pg.port", "55432") + "/"
            + System.getProperty("orion.pg.database", "orion");
        try (Connection connection = DriverManager.getConnection(url, "orion", "orion");
                Statement sql = connection.createStatement()) {
            // A statement that returns no result set, such as a delete, gives null.
            if (!sql.execute(statement)) {
                return null;
            }
            try (ResultSet rows = sql.getResultSet()) {
                // With no row the result is also null.
                return rows.next() ? rows.getString(1) : null;
            }
        }
    }
}
