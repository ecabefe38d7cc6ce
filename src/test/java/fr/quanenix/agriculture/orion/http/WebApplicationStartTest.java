package fr.quanenix.agriculture.orion.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jetty.annotations.AnnotationConfiguration;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.util.resource.Resource;
import org.eclipse.jetty.webapp.Configuration;
import org.eclipse.jetty.webapp.FragmentConfiguration;
import org.eclipse.jetty.webapp.JettyWebXmlConfiguration;
import org.eclipse.jetty.webapp.MetaInfConfiguration;
import org.eclipse.jetty.webapp.WebAppContext;
import org.eclipse.jetty.webapp.WebInfConfiguration;
import org.eclipse.jetty.webapp.WebXmlConfiguration;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Démarre le programme dans Jetty sur 127.0.0.1 (port libre), comme mvn jetty:run : l'application d'exemple
 * (example/src/main/webapp) avec les classes tissées (target/classes) ; PostgreSQL est celui de scripts/servers.
 * W1 : page d'accueil, même session applicative d'une requête à l'autre, page de session terminée pour un
 * identifiant de session périmé ; W14 : un groupe de composants rafraîchi par une requête ajax.
 */
public class WebApplicationStartTest {

    private static Server server;

    private static String base;

    /**
     * Le répertoire des classes de l'application est celui des classes tissées, comme sous jetty:run : Jetty y
     * cherche les classes annotées qu'il donne à Mojarra (@FacesComponent, @FacesRenderer...).
     */
    private static final class ClassesConfiguration extends WebInfConfiguration {
        @Override
        protected List<Resource> findClassDirs(WebAppContext context) throws Exception {
            return Collections.singletonList(Resource.newResource(new File("target/classes").getAbsoluteFile()));
        }
    }

    @BeforeClass
    public static void startServer() throws Exception {
        System.setProperty("orion.pg.port", System.getProperty("orion.pg.port", "55432"));
        server = new Server();
        ServerConnector connector = new ServerConnector(server);
        connector.setHost("127.0.0.1");
        connector.setPort(0);
        server.addConnector(connector);
        WebAppContext webApp = new WebAppContext();
        webApp.setConfigurations(new Configuration[] { new ClassesConfiguration(), new WebXmlConfiguration(),
                new MetaInfConfiguration(), new FragmentConfiguration(), new AnnotationConfiguration(),
                new JettyWebXmlConfiguration() });
        webApp.setContextPath("/");
        webApp.setResourceBase(new File("example/src/main/webapp").getAbsolutePath());
        // les classes et les bibliothèques sont celles des tests (target/classes tissé, dépendances)
        webApp.setParentLoaderPriority(true);
        server.setHandler(webApp);
        server.start();
        assertTrue("L'application n'a pas démarré", webApp.isAvailable());
        base = "http://127.0.0.1:" + connector.getLocalPort();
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
        Response root = request("GET", "/", null, null, false);
        assertEquals(302, root.status);
        assertTrue(root.location, root.location.endsWith("/index.xhtml"));

        Response first = request("GET", "/index.xhtml", null, null, false);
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
        String sessionId = find(first.body, "id=\"applicationSessionId\">([^<]+)<");

        // une seconde requête de la même session garde sa session applicative
        Response second = request("GET", "/index.xhtml", cookie, null, false);
        assertEquals(200, second.status);
        assertEquals(sessionId, find(second.body, "id=\"applicationSessionId\">([^<]+)<"));

        // W14 : changement du champ, le groupe farmGroup revient dans la réponse ajax
        Map<String, String> form = new LinkedHashMap<String, String>();
        form.put("f", "f");
        form.put("f:farmName", "Ferme du Bois");
        form.put("javax.faces.ViewState", find(second.body, "name=\"javax.faces.ViewState\" id=\"[^\"]*\" value=\"([^\"]+)\""));
        form.put("orion.navigation.pageSeq", find(second.body, "name=\"orion.navigation.pageSeq\" value=\"([^\"]+)\""));
        form.put("orion.navigation.context", find(second.body, "name=\"orion.navigation.context\" value=\"([^\"]+)\""));
        form.put("javax.faces.source", "f:farmName");
        form.put("javax.faces.partial.event", "change");
        form.put("javax.faces.behavior.event", "change");
        form.put("javax.faces.partial.execute", "f:farmName");
        form.put("javax.faces.partial.render", find(second.body, "render: '([^']+)'"));
        form.put("javax.faces.partial.ajax", "true");
        Response ajax = request("POST", "/index.xhtml", cookie, form, true);
        assertEquals(ajax.body, 200, ajax.status);
        assertTrue(ajax.body, ajax.body.contains("<update id=\"f:farmEcho\">"));
        assertTrue(ajax.body, ajax.body.contains("Ferme du Bois"));
        assertTrue(ajax.body, ajax.body.contains("<update id=\"f:farmState\">"));
    }

    @Test
    public void staleSessionIdGetsTheSessionGonePage() throws Exception {
        Response stale = request("GET", "/index.xhtml", "JSESSIONID=node0perime.node0", null, false);
        assertEquals(302, stale.status);
        assertTrue(stale.location, stale.location.endsWith("/sessionGone.xhtml"));
        Response gone = request("GET", "/sessionGone.xhtml", "JSESSIONID=node0perime.node0", null, false);
        assertEquals(200, gone.status);
        assertTrue(gone.body, gone.body.contains("Session terminée"));
    }

    // ------------------------------------------------------------------------

    private static final class Response {
        int status;
        String body;
        String location;
        String cookie;
    }

    private static String find(String text, String regex) {
        Matcher matcher = Pattern.compile(regex).matcher(text);
        assertTrue("absent : " + regex, matcher.find());
        return matcher.group(1);
    }

    private static Response request(String method, String path, String cookie, Map<String, String> form, boolean ajax)
            throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(base + path).openConnection();
        connection.setInstanceFollowRedirects(false);
        connection.setRequestMethod(method);
        connection.setRequestProperty("Accept-Language", "fr");
        if (cookie != null) {
            connection.setRequestProperty("Cookie", cookie);
        }
        if (ajax) {
            connection.setRequestProperty("Faces-Request", "partial/ajax");
        }
        if (form != null) {
            StringBuilder body = new StringBuilder();
            for (Map.Entry<String, String> entry : form.entrySet()) {
                if (body.length() > 0) {
                    body.append('&');
                }
                body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        Response response = new Response();
        response.status = connection.getResponseCode();
        response.location = connection.getHeaderField("Location");
        String setCookie = connection.getHeaderField("Set-Cookie");
        response.cookie = setCookie == null ? cookie : setCookie.split(";")[0];
        InputStream in = response.status >= 400 ? connection.getErrorStream() : connection.getInputStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        if (in != null) {
            try (InputStream stream = in) {
                stream.transferTo(bytes);
            }
        }
        response.body = bytes.toString(StandardCharsets.UTF_8.name());
        connection.disconnect();
        return response;
    }
}
