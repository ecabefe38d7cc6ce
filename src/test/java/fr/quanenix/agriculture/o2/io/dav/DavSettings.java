package fr.quanenix.agriculture.o2.io.dav;

import fr.quanenix.agriculture.o2.io.dav.acl.SlideUser;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URI;
import java.util.Properties;
import java.util.UUID;

import org.apache.commons.httpclient.HttpURL;

/**
 * Réglages du serveur WebDAV des tests : dav.properties, chaque clé remplaçable par la propriété système de même nom.
 */
public final class DavSettings {

    private static final Properties SETTINGS = new Properties();

    static {
        // The file is loaded once per class. A load failure stops class initialization, so every
        // test using these settings fails.
        try (InputStream in = DavSettings.class.getResourceAsStream("/dav.properties")) {
            SETTINGS.load(in);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private DavSettings() {
    }

    public static String get(String key) {
        // A system property with the same key wins over the file, as in -Dorion.dav.url=... The
        // result is null when neither defines the key.
        return System.getProperty(key, SETTINGS.getProperty(key));
    }

    /** @return l'adresse de l'espace des fichiers */
    public static String url() {
        return get("orion.dav.url");
    }

    /** @return la racine du serveur (où sont /slide/users et /slide/roles) */
    public static String serverRoot() {
        return URI.create(url()).resolve("/").toString();
    }

    /** Fabrique du service de fichiers configurée comme le programme la configure, pour cet utilisateur. */
    public static DAVFileServiceFactory factory(String userName, String password) {
        DAVFileServiceFactory factory = new DAVFileServiceFactory();
        factory.setUrl(url());
        factory.setUserName(userName);
        factory.setUserPassword(password);
        return factory;
    }

    /** Fabrique du service de fichiers pour l'administrateur du serveur. */
    public static DAVFileServiceFactory factory() {
        return factory(get("orion.dav.user"), get("orion.dav.password"));
    }

    /** @return une connexion de l'administrateur à la racine du serveur */
    public static DAVConnection adminConnection() throws IOException {
        SlideUser admin = new SlideUser();
        admin.setName(get("orion.dav.user"));
        admin.setPassword(get("orion.dav.password"));
        DAVConnection connection = new DAVConnection();
        // The connection opens at the server root rather than url(), so paths such as slide/users
        // resolve.
        connection.setUrl(new HttpURL(serverRoot()));
        connection.setUser(admin);
        connection.connect();
        return connection;
    }

    /** @return un nom de dossier propre à un test */
    public static String uniqueFolder(String prefix) {
        // The name is the prefix, a dash and the first 8 characters of a random UUID, e.g.
        // j3-1a2b3c4d.
        return prefix + "-" + UUID.randomUUID().toString().substring(0, 8);
    }
}
