package fr.quanenix.agriculture.orion.http;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import fr.quanenix.agriculture.o2.io.FileService;
import fr.quanenix.agriculture.o2.io.dav.DavSettings;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jetty.server.Server;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * La fiche d'un document (files/document.xhtml) dans le programme démarré comme par mvn jetty:run (Jetty sur
 * 127.0.0.1, port libre ; PostgreSQL et le serveur WebDAV de scripts/servers). Le formulaire est envoyé en
 * multipart/form-data comme le navigateur l'envoie (orion-inputfile.js) : un fichier envoyé est gardé sur le serveur
 * WebDAV sous Document/&lt;id&gt;/&lt;nom&gt; (son aperçu et sa taille sur la page), remplacé, montré dans le
 * navigateur ou téléchargé selon son format, retiré.
 */
public class FileUploadPageTest {

    private static final String PAGE = "/files/document.xhtml";

    private static Server server;

    private static String base;

    private static FileService files;

    private String cookie;

    private String page;

    private Long documentId;

    @BeforeClass
    public static void startServer() throws Exception {
        server = JsfBrowser.startServer();
        base = JsfBrowser.baseOf(server);
        files = DavSettings.factory().createFileService();
        files.connect();
    }

    @AfterClass
    public static void stopServer() throws Exception {
        if (server != null) {
            server.stop();
        }
    }

    @After
    public void removeDocument() throws Exception {
        if (documentId != null) {
            files.deleteDir("Document/" + documentId);
            try (Connection connection = database();
                    PreparedStatement file = connection.prepareStatement(
                            "delete from orion_file_descriptor where id = (select file_id from document where id = ?)");
                    PreparedStatement document = connection.prepareStatement("delete from document where id = ?")) {
                file.setLong(1, documentId);
                document.setLong(1, documentId);
                document.executeUpdate();
                file.executeUpdate();
            }
        }
    }

    @Test
    public void uploadsShowsReplacesAndRemovesTheFileOfADocument() throws Exception {
        Response first = request(PAGE, null, null);
        assertEquals(first.body, 200, first.status);
        cookie = first.cookie;
        page = first.body;
        assertTrue(page, page.contains("data-o-role=\"inputfile\""));
        assertTrue(page, page.contains("orion-inputfile.js"));
        String title = "Échéancier " + System.nanoTime();

        // envoi d'un fichier texte : enregistré sur le serveur WebDAV, sa taille sur la page
        byte[] plan = "Plan de la parcelle 12 : blé tendre, 4,5 ha.\n".getBytes(UTF_8);
        Response saved = submit(fields(title, "plan.txt", "plan.txt"), "f:save-act-wrp-cmd",
                new Upload("plan.txt", "text/plain", plan));
        assertTrue(saved.body, saved.body.contains("L&rsquo;enregistrement a &eacute;t&eacute; effectu&eacute;"));
        documentId = documentId(title);
        assertNotNull("document non enregistré : " + title, documentId);
        assertTrue(files.isFileExist("Document/" + documentId + "/plan.txt"));
        assertTrue(saved.body, saved.body.contains(plan.length + " octets"));
        assertTrue(saved.body, saved.body.contains("value=\"plan.txt\""));
        assertEquals("Document/" + documentId + "/plan.txt", storedPath(documentId));

        // montré par le bouton : le navigateur l'affiche (texte), dans une fenêtre à part
        assertTrue(page, page.contains("window.open('','orionShowFile','width=800,height=600,"));
        Response shown = submit(fields(title, "plan.txt", "plan.txt"), "f:showFile-act-wrp-cmd", null);
        assertEquals(200, shown.status);
        assertEquals("text/plain", shown.contentType.split(";")[0]);
        assertTrue(shown.contentType, shown.contentType.toLowerCase().replace(" ", "").endsWith(";charset=utf-8"));
        assertTrue(shown.disposition, shown.disposition.startsWith("inline; filename=\"plan.txt\""));
        assertArrayEquals(plan, shown.bytes);

        // remplacé par une image : l'ancien fichier supprimé, l'aperçu de l'image sur la page
        byte[] image = Base64.getDecoder().decode(PNG);
        Response replaced = submit(fields(title, "carte.png", "carte.png"), "f:save-act-wrp-cmd",
                new Upload("carte.png", "image/png", image));
        assertFalse(files.isFileExist("Document/" + documentId + "/plan.txt"));
        assertTrue(files.isFileExist("Document/" + documentId + "/carte.png"));
        assertTrue(replaced.body, replaced.body.contains("<img src=\"data:image/png;base64," + PNG + "\" alt=\"carte.png\""));
        assertTrue(replaced.body, replaced.body.contains(image.length + " octets"));

        // montré par le lien
        Response link = submit(fields(title, "carte.png", "carte.png"), "f:fileLink-act-wrp-cmd", null);
        assertEquals("image/png", link.contentType);
        assertArrayEquals(image, link.bytes);

        // une archive : téléchargée, sans ouvrir de fenêtre
        byte[] archive = "PK\u0005\u0006\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0".getBytes(UTF_8);
        Response zipped = submit(fields(title, "parcelles.zip", "parcelles.zip"), "f:save-act-wrp-cmd",
                new Upload("parcelles.zip", "application/zip", archive));
        assertFalse(zipped.body, zipped.body.contains("window.open('','orionShowFile'"));
        Response download = submit(fields(title, "parcelles.zip", "parcelles.zip"), "f:showFile-act-wrp-cmd", null);
        assertEquals("application/zip", download.contentType);
        assertTrue(download.disposition, download.disposition.startsWith("attachment; filename=\"parcelles.zip\""));
        assertArrayEquals(archive, download.bytes);

        // un fichier enregistré qui n'est plus sur le serveur : l'utilisateur en est averti sur la page
        files.deleteFile("Document/" + documentId + "/parcelles.zip");
        Response missing = submit(fields(title, "parcelles.zip", "parcelles.zip"), "f:showFile-act-wrp-cmd", null);
        assertTrue(missing.contentType, missing.contentType.startsWith("text/html"));
        assertTrue(missing.body, missing.body.contains("Le fichier ne peut pas &ecirc;tre lu : parcelles.zip"));
        files.writeFile(archive, "Document/" + documentId + "/parcelles.zip");

        // retiré (champ fichier vidé) : supprimé du serveur à l'enregistrement, plus de taille sur la page
        Response removed = submit(fields(title, "", ""), "f:save-act-wrp-cmd", new Upload("", "application/octet-stream",
                new byte[0]));
        assertFalse(files.isFileExist("Document/" + documentId + "/parcelles.zip"));
        assertNull(storedPath(documentId));
        assertFalse(removed.body, removed.body.contains(" octets"));
        assertTrue(removed.body, removed.body.contains("class=\"o-inputfile-new"));
    }

    // ------------------------------------------------------------------------

    /** Une image PNG de 1 x 1. */
    private static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkaPhfDwAEhAHQh3v4OAAAAABJRU5ErkJggg==";

    private static final class Upload {
        final String name;
        final String contentType;
        final byte[] content;

        Upload(String name, String contentType, byte[] content) {
            this.name = name;
            this.contentType = contentType;
            this.content = content;
        }
    }

    private static final class Response {
        int status;
        String body;
        byte[] bytes;
        String cookie;
        String contentType;
        String disposition;
    }

    /** Les champs du formulaire, comme orion-inputfile.js les laisse : nom du fichier affiché et champ caché. */
    private Map<String, String> fields(String title, String shownName, String hidden) {
        Map<String, String> form = new LinkedHashMap<String, String>();
        form.put("f", "f");
        form.put("f:title-out", title);
        form.put("f:file-out", shownName);
        form.put("f:file-inputfile-hidden", hidden);
        form.put("javax.faces.ViewState", find(page, "name=\"javax.faces.ViewState\" id=\"[^\"]*\" value=\"([^\"]+)\""));
        form.put("orion.navigation.pageSeq", find(page, "name=\"orion.navigation.pageSeq\" value=\"([^\"]+)\""));
        form.put("orion.navigation.context", find(page, "name=\"orion.navigation.context\" value=\"([^\"]+)\""));
        return form;
    }

    /** Envoie le formulaire par le bouton ou le lien donné ; une page rendue devient la page courante. */
    private Response submit(Map<String, String> form, String command, Upload upload) throws IOException {
        form.put(command, command);
        Response response = request(PAGE, form, upload == null ? new Upload("", "application/octet-stream", new byte[0])
                : upload);
        assertEquals(response.body, 200, response.status);
        if (response.contentType != null && response.contentType.startsWith("text/html")) {
            page = response.body;
        }
        return response;
    }

    private Long documentId(String title) throws Exception {
        try (Connection connection = database();
                PreparedStatement statement = connection.prepareStatement("select id from document where title = ?")) {
            statement.setString(1, title);
            try (ResultSet result = statement.executeQuery()) {
                return result.next() ? result.getLong(1) : null;
            }
        }
    }

    private String storedPath(Long id) throws Exception {
        try (Connection connection = database();
                PreparedStatement statement = connection.prepareStatement("select f.file_path from document d "
                        + "left join orion_file_descriptor f on f.id = d.file_id where d.id = ?")) {
            statement.setLong(1, id);
            try (ResultSet result = statement.executeQuery()) {
                assertTrue(result.next());
                return result.getString(1);
            }
        }
    }

    private static Connection database() throws Exception {
        return DriverManager.getConnection("jdbc:postgresql://127.0.0.1:" + System.getProperty("orion.pg.port")
                + "/orion", "orion", "orion");
    }

    private static String find(String text, String regex) {
        Matcher matcher = Pattern.compile(regex).matcher(text);
        assertTrue("absent : " + regex, matcher.find());
        return matcher.group(1);
    }

    /** GET (sans formulaire) ou POST multipart/form-data, le fichier sous le nom du champ fichier. */
    private Response request(String path, Map<String, String> form, Upload upload) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(base + path).openConnection();
        connection.setInstanceFollowRedirects(false);
        connection.setRequestProperty("Accept-Language", "fr");
        if (cookie != null) {
            connection.setRequestProperty("Cookie", cookie);
        }
        if (form != null) {
            String boundary = "----orion" + System.nanoTime();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            for (Map.Entry<String, String> entry : form.entrySet()) {
                body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey()
                        + "\"\r\n\r\n" + entry.getValue() + "\r\n").getBytes(UTF_8));
            }
            body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"f:file-inputfile\"; filename=\""
                    + upload.name + "\"\r\nContent-Type: " + upload.contentType + "\r\n\r\n").getBytes(UTF_8));
            body.write(upload.content);
            body.write(("\r\n--" + boundary + "--\r\n").getBytes(UTF_8));
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            try (OutputStream out = connection.getOutputStream()) {
                body.writeTo(out);
            }
        }
        Response response = new Response();
        response.status = connection.getResponseCode();
        response.contentType = connection.getContentType();
        response.disposition = connection.getHeaderField("Content-Disposition");
        String setCookie = connection.getHeaderField("Set-Cookie");
        response.cookie = setCookie == null ? cookie : setCookie.split(";")[0];
        InputStream in = response.status >= 400 ? connection.getErrorStream() : connection.getInputStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        if (in != null) {
            try (InputStream stream = in) {
                stream.transferTo(bytes);
            }
        }
        response.bytes = bytes.toByteArray();
        response.body = new String(response.bytes, UTF_8);
        connection.disconnect();
        return response;
    }
}
