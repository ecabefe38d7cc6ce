package fr.quanenix.agriculture.orion.http;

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

/**
 * Un navigateur minimal pour les pages JSF de l'application d'exemple servie par un Jetty embarqué (démarré par
 * {@link #startServer()}, pour tous les essais HTTP) : une session (cookie), la dernière page reçue, et le clic sur un bouton ou un
 * lien d'action, qui poste les champs du formulaire de la page (dont la ViewState et la séquence de page d'Orion).
 */
final class JsfBrowser {

    /**
     * Only double-quoted attribute values are read.
     */
    private static final Pattern INPUT = Pattern.compile("<input\\b([^>]*)>");

    private static final Pattern ATTRIBUTE = Pattern.compile("([\\w:.-]+)=\"([^\"]*)\"");

    /**
     * Only the form with id f is used.
     */
    private static final Pattern FORM_ACTION = Pattern.compile("<form id=\"f\"[^>]*action=\"([^\"]+)\"");

    /**
     * Répertoire des classes de l'application : celui des classes tissées, comme sous jetty:run ; Jetty y cherche les
     * classes annotées qu'il donne à Mojarra (@FacesComponent, @FacesRenderer...). Les bibliothèques sont celles des
     * essais (chargeur parent d'abord).
     */
    private static final class ClassesConfiguration extends WebInfConfiguration {
        @Override
        protected List<Resource> findClassDirs(WebAppContext context) throws Exception {
            return Collections.singletonList(Resource.newResource(new File("target/classes").getAbsoluteFile()));
        }
    }

    /**
     * Démarre l'application d'exemple sur 127.0.0.1 (port libre).
     *
     * @return le serveur démarré
     */
    static Server startServer() throws Exception {
        // Copies the port back as a system property, defaulting to 55432, so that the application
        // and the tests' own database connections use the same PostgreSQL port.
        System.setProperty("orion.pg.port", System.getProperty("orion.pg.port", "55432"));
        Server server = new Server();
        ServerConnector connector = new ServerConnector(server);
        connector.setHost("127.0.0.1");
        // Port 0 lets the system pick a free port; baseOf reads the real one once the server has
        // started.
        connector.setPort(0);
        server.addConnector(connector);
        WebAppContext webApp = new WebAppContext();
        // ClassesConfiguration takes the place of WebInfConfiguration, so annotation scanning
        // looks at target/classes and not at a WEB-INF/classes directory.
        webApp.setConfigurations(new Configuration[] { new ClassesConfiguration(), new WebXmlConfiguration(),
                new MetaInfConfiguration(), new FragmentConfiguration(), new AnnotationConfiguration(),
                new JettyWebXmlConfiguration() });
        webApp.setContextPath("/");
        webApp.setResourceBase(new File("example/src/main/webapp").getAbsolutePath());
        // Libraries are loaded from the test classpath before the webapp's own.
        webApp.setParentLoaderPriority(true);
        server.setHandler(webApp);
        server.start();
        // Fails the test here when the context could not start.
        assertTrue("L'application n'a pas démarré", webApp.isAvailable());
        return server;
    }

    /** @return l'adresse du serveur démarré */
    static String baseOf(Server server) {
        // The first connector is the only one added by startServer.
        return "http://127.0.0.1:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort();
    }

    private final String base;

    String cookie;

    /** Corps de la dernière page reçue. */
    String page;

    JsfBrowser(String base) {
        this.base = base;
    }

    /** Ouvre une page (GET) ; le chemin peut porter des paramètres. */
    String get(String path) throws IOException {
        page = send("GET", path, null);
        return page;
    }

    /**
     * Clique sur un bouton ou un lien d'action de la page courante : poste ses champs (champs texte, cases cochées,
     * champs cachés), remplacés ou complétés par ceux donnés, et le nom du contrôle cliqué.
     *
     * @param control identifiant client du bouton ou du lien ({@code f:xxx-act-wrp-cmd}), null pour poster sans clic
     * @param fields champs à remplacer ou ajouter (une valeur null retire le champ : case décochée)
     */
    String click(String control, Map<String, String> fields) throws IOException {
        Map<String, String> form = formFields(page);
        if (fields != null) {
            for (Map.Entry<String, String> field : fields.entrySet()) {
                if (field.getValue() == null) {
                    form.remove(field.getKey());
                } else {
                    form.put(field.getKey(), field.getValue());
                }
            }
        }
        if (control != null) {
            assertTrue("pas de contrôle " + control + " dans la page", page.contains("id=\"" + control + "\""));
            // JSF finds the clicked button or link by its client id being posted as a parameter.
            form.put(control, control);
        }
        // Posts to the form's action, with its entities decoded by find, not to the path of the
        // current page.
        page = send("POST", find(page, FORM_ACTION), form);
        return page;
    }

    String click(String control) throws IOException {
        return click(control, null);
    }

    /**
     * Requête ajax (jsf.ajax.request) depuis la page courante : ses champs, complétés par ceux donnés, et les paramètres
     * de la requête partielle. La page courante reste la même.
     *
     * @return la réponse partielle (partial-response)
     */
    String ajax(String source, String execute, String render, Map<String, String> fields) throws IOException {
        Map<String, String> form = formFields(page);
        // fields must not be null, and none of its values may be null, since every value is
        // URL-encoded.
        form.putAll(fields);
        form.put("javax.faces.source", source);
        form.put("javax.faces.partial.execute", execute);
        form.put("javax.faces.partial.render", render);
        form.put("javax.faces.partial.ajax", "true");
        // Reset in finally so that a failed ajax request does not send Faces-Request with later
        // requests.
        ajax = true;
        try {
            // The partial response is returned but not kept in page.
            return send("POST", find(page, FORM_ACTION), form);
        } finally {
            ajax = false;
        }
    }

    /** Vrai pendant une requête ajax (en-tête Faces-Request). */
    private boolean ajax;

    /** @return les champs que le navigateur posterait pour le formulaire de la page. */
    static Map<String, String> formFields(String html) {
        Map<String, String> fields = new LinkedHashMap<String, String>();
        Matcher input = INPUT.matcher(html);
        while (input.find()) {
            Map<String, String> attributes = new LinkedHashMap<String, String>();
            Matcher attribute = ATTRIBUTE.matcher(input.group(1));
            while (attribute.find()) {
                attributes.put(attribute.group(1), attribute.group(2));
            }
            String name = attributes.get("name");
            // An input without a type is a text field, as in HTML.
            String type = attributes.getOrDefault("type", "text");
            // Unnamed and disabled inputs are not posted, as in a browser.
            if (name == null || attributes.containsKey("disabled")) {
                continue;
            }
            if ("checkbox".equals(type) || "radio".equals(type)) {
                // Looks in the raw attribute text because a bare checked attribute has no ="..."
                // and is not caught by ATTRIBUTE.
                if (input.group(1).contains("checked")) {
                    fields.put(name, attributes.getOrDefault("value", "on"));
                }
            } else if ("hidden".equals(type) || "text".equals(type)) {
                fields.put(name, unescape(attributes.getOrDefault("value", "")));
            }
        }
        // JSF recognises a postback of form f by this parameter.
        fields.put("f", "f");
        return fields;
    }

    /** @return le premier groupe de l'expression trouvée dans le texte (l'expression doit y être). */
    static String find(String text, String regex) {
        return find(text, Pattern.compile(regex));
    }

    private static String find(String text, Pattern pattern) {
        Matcher matcher = pattern.matcher(text);
        assertTrue("absent : " + pattern + "\n" + text, matcher.find());
        return unescape(matcher.group(1));
    }

    /** @return le texte de la page sans ses balises, les blancs réduits. */
    static String text(String html) {
        // Scripts are removed before the tags, so their code does not show up as page text.
        return unescape(html.replaceAll("(?s)<script.*?</script>", " ").replaceAll("<[^>]+>", " ")).replaceAll("\\s+",
                " ");
    }

    private static final Pattern NUMERIC_ENTITY = Pattern.compile("&#(\\d+);");

    private static String unescape(String value) {
        String text = value.replace("&quot;", "\"").replace("&lt;", "<").replace("&gt;", ">").replace("&nbsp;", " ")
                .replace("&rsquo;", "\u2019").replace("&eacute;", "\u00e9").replace("&egrave;", "\u00e8")
                .replace("&ecirc;", "\u00ea").replace("&agrave;", "\u00e0").replace("&ccedil;", "\u00e7");
        Matcher numeric = NUMERIC_ENTITY.matcher(text);
        StringBuffer decoded = new StringBuffer();
        while (numeric.find()) {
            // quoteReplacement keeps a decoded "$" or "\" (from &#36; or &#92;) from being read as
            // a group reference.
            numeric.appendReplacement(decoded, Matcher.quoteReplacement(
                    String.valueOf(Character.toChars(Integer.parseInt(numeric.group(1))))));
        }
        numeric.appendTail(decoded);
        // &amp; is replaced last, so "&amp;lt;" gives "&lt;" and not "<", and "&amp;#65;" stays
        // "&#65;".
        return decoded.toString().replace("&amp;", "&");
    }

    private String send(String method, String path, Map<String, String> form) throws IOException {
        Response response = request(base, method, path, cookie, form, ajax);
        cookie = response.cookie;
        // Redirects are not followed, so a 302 fails here like any other status but 200.
        assertTrue(method + " " + path + " : " + response.status + "\n" + response.body, response.status == 200);
        return response.body;
    }

    /** Réponse d'une requête : son adresse, son statut, son corps, sa redirection et le cookie de la session. */
    static final class Response {
        String url;
        int status;
        String body;
        String location;
        String cookie;
    }

    /**
     * Une requête au serveur, sans suivre de redirection, avec le cookie de session donné (le cookie de la réponse
     * est celui que le serveur pose, sinon le même) ; un formulaire donné est posté encodé.
     *
     * @param ajax vrai pour une requête ajax de JSF (en-tête Faces-Request)
     */
    static Response request(String base, String method, String path, String cookie, Map<String, String> form,
            boolean ajax) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(base + path).openConnection();
        // Without redirects the caller sees the real status and the Location header.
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
        response.url = base + path;
        response.status = connection.getResponseCode();
        response.location = connection.getHeaderField("Location");
        String setCookie = connection.getHeaderField("Set-Cookie");
        // Only the name=value pair of the cookie is kept, without its attributes; with no
        // Set-Cookie the session cookie sent is kept.
        response.cookie = setCookie == null ? cookie : setCookie.split(";")[0];
        // getInputStream throws on an error status, so the body is read from the error stream,
        // which may be null.
        InputStream in = response.status >= 400 ? connection.getErrorStream() : connection.getInputStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        if (in != null) {
            try (InputStream stream = in) {
                stream.transferTo(bytes);
            }
        }
        // The body is always decoded as UTF-8, whatever charset the response declares.
        response.body = bytes.toString(StandardCharsets.UTF_8.name());
        connection.disconnect();
        return response;
    }
}
