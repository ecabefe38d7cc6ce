package fr.quanenix.agriculture.orion.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import fr.quanenix.agriculture.orion.http.JsfBrowser.Response;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jetty.server.Server;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Démarre le programme dans Jetty sur 127.0.0.1 (port libre), comme mvn jetty:run : l'application d'exemple
 * (example/src/main/webapp) avec les classes tissées (target/classes) ; PostgreSQL est celui de scripts/servers.
 * Page d'accueil, même session applicative d'une requête à l'autre, page de session terminée pour un
 * identifiant de session périmé ; un groupe de composants rafraîchi par une requête ajax.
 */
public class WebApplicationStartTest {

    private static Server server;

    private static String base;

    @BeforeClass
    public static void startServer() throws Exception {
        server = JsfBrowser.startServer();
        base = JsfBrowser.baseOf(server);
    }

    @AfterClass
    public static void stopServer() throws Exception {
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void homePageKeepsItsSessionAndRefreshesAGroupByAjax() throws Exception {
        // "/" mène à la page d'accueil
        Response root = JsfBrowser.request(base, "GET", "/", null, null, false);
        // Nothing is rendered at "/"; the client is redirected to the home page.
        assertEquals(302, root.status);
        assertTrue(root.location, root.location.endsWith("/index.xhtml"));

        // With no cookie, the server must open a session and return its cookie.
        Response first = JsfBrowser.request(base, "GET", "/index.xhtml", null, null, false);
        assertEquals(first.body, 200, first.status);
        String cookie = first.cookie;
        assertNotNull("pas de session", cookie);
        // la coquille : page, entête, grille, boîtes, sections, panneau divisé, aide, icônes, séquence de page
        for (String markup : new String[] { "id=\"header\"", "class=\"container-fluid\"", "class=\"row-fluid\"",
                "class=\"span8\"", "role=\"box\"", "role=\"box-header\"", "role=\"box-body\"", "<section id=\"f:session\"",
                "foldSplitPane", "role=\"help-tooltip\"", "<i class=\"icon-leaf\"", "name=\"orion.navigation.pageSeq\"",
                "ORION_SESSION_TIMEOUT" }) {
            assertTrue("absent de la page : " + markup, first.body.contains(markup));
        }
        // The application session id shown on the page is what the second request must repeat.
        String sessionId = find(first.body, "id=\"applicationSessionId\">([^<]+)<");

        // une seconde requête de la même session garde sa session applicative
        Response second = JsfBrowser.request(base, "GET", "/index.xhtml", cookie, null, false);
        assertEquals(200, second.status);
        assertEquals(sessionId, find(second.body, "id=\"applicationSessionId\">([^<]+)<"));

        // Changement du champ, le groupe farmGroup revient dans la réponse ajax
        Map<String, String> form = new LinkedHashMap<String, String>();
        form.put("f", "f");
        form.put("f:farmName", "Ferme du Bois");
        form.put("javax.faces.ViewState", find(second.body, "name=\"javax.faces.ViewState\" id=\"[^\"]*\" value=\"([^\"]+)\""));
        form.put("orion.navigation.pageSeq", find(second.body, "name=\"orion.navigation.pageSeq\" value=\"([^\"]+)\""));
        form.put("orion.navigation.context", find(second.body, "name=\"orion.navigation.context\" value=\"([^\"]+)\""));
        // These are the standard JSF partial-request fields, naming the changed field as both
        // source and executed component.
        form.put("javax.faces.source", "f:farmName");
        form.put("javax.faces.partial.event", "change");
        form.put("javax.faces.behavior.event", "change");
        form.put("javax.faces.partial.execute", "f:farmName");
        // The render ids are read from the page's own ajax script, so the test follows whatever
        // group the page refreshes.
        form.put("javax.faces.partial.render", find(second.body, "render: '([^']+)'"));
        form.put("javax.faces.partial.ajax", "true");
        Response ajax = JsfBrowser.request(base, "POST", "/index.xhtml", cookie, form, true);
        assertEquals(ajax.body, 200, ajax.status);
        assertTrue(ajax.body, ajax.body.contains("<update id=\"f:farmEcho\">"));
        assertTrue(ajax.body, ajax.body.contains("Ferme du Bois"));
        // Both the echo and the state component must come back, not only the field that changed.
        assertTrue(ajax.body, ajax.body.contains("<update id=\"f:farmState\">"));

        // un contexte de navigation inconnu de la session (lien gardé d'une autre session) : la page est servie
        Response unknown = JsfBrowser.request(base, "GET", "/index.xhtml?orion.navigation.context=inconnu", cookie,
                null, false);
        // An unknown navigation context still yields the page instead of an error.
        assertEquals(unknown.body, 200, unknown.status);
    }

    @Test
    public void staleSessionIdGetsTheSessionGonePage() throws Exception {
        // The session id was never issued by this server, so it behaves like a session id that has
        // expired.
        Response stale = JsfBrowser.request(base, "GET", "/index.xhtml", "JSESSIONID=node0perime.node0", null,
                false);
        assertEquals(302, stale.status);
        assertTrue(stale.location, stale.location.endsWith("/sessionGone.xhtml"));
        // With the same cookie, the session-gone page itself is served with 200, not redirected
        // again.
        Response gone = JsfBrowser.request(base, "GET", "/sessionGone.xhtml", "JSESSIONID=node0perime.node0", null,
                false);
        assertEquals(200, gone.status);
        assertTrue(gone.body, gone.body.contains("Session terminée"));
    }

    // ------------------------------------------------------------------------

    private static String find(String text, String regex) {
        Matcher matcher = Pattern.compile(regex).matcher(text);
        assertTrue("absent : " + regex, matcher.find());
        return matcher.group(1);
    }
}
