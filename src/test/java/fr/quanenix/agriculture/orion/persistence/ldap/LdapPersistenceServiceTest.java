/*
 * Starts an in-memory LDAP directory from ldap.properties, seeds it with a domain entry, two
 * organizational units and four inetOrgPerson entries, and runs LdapPersistenceService through the
 * same factory setup the program uses. The server starts once before all tests and stops after
 * them. Each test gets its own service from connect and disconnects it in a finally block. The
 * tests cover filtered search, the result cap, single-entry load and error reporting. Their
 * expected results leave out dave, the only person under ou=Staff, so they expect searches to stay
 * below ou=People.
 */
package fr.quanenix.agriculture.orion.persistence.ldap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;

import fr.quanenix.agriculture.orion.OrionRuntimeException;
import fr.quanenix.agriculture.orion.factory.ldap.LdapPersistenceServiceFactory;
import fr.quanenix.agriculture.orion.persistence.PersistenceException;
import fr.quanenix.agriculture.orion.persistence.PersistenceService;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.URI;
import java.util.Arrays;
import java.util.Collection;
import java.util.Properties;
import java.util.TreeSet;

import javax.naming.AuthenticationException;
import javax.naming.NamingException;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.SearchResult;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Recherche dans un annuaire (serveur LDAP en mémoire) au travers de l'API de persistance.
 * L'adresse et le compte viennent de ldap.properties, lu à la fois par le serveur et la fabrique.
 */
public class LdapPersistenceServiceTest {

    /**
     * Read once in startServer. The server setup and connect both use the ldap.url, ldap.principal
     * and ldap.credentials keys from it, so the factory binds to the server this class started.
     */
    private static Properties settings;
    private static InMemoryDirectoryServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        settings = new Properties();
        try (InputStream in = LdapPersistenceServiceTest.class.getResourceAsStream("/ldap.properties")) {
            settings.load(in);
        }
        // The URL path minus its leading slash is the base DN: a path /dc=x gives base dc=x.
        URI url = URI.create(settings.getProperty("ldap.url"));
        String base = url.getPath().substring(1);

        // The base is the server's only naming context, so every entry added below must sit under
        // it.
        InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig(base);
        // The principal can bind only with this password; errorsAreReported relies on a different
        // password being refused.
        config.addAdditionalBindCredentials(settings.getProperty("ldap.principal"), settings.getProperty("ldap.credentials"));
        // Listens on the host and port named in ldap.url; the null argument means no StartTLS
        // socket factory, so the server speaks plain LDAP.
        config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap",
                InetAddress.getByName(url.getHost()), url.getPort(), null));
        server = new InMemoryDirectoryServer(config);
        // Entries go in parent first: the base, then both units, then the people under them.
        server.add("dn: " + base, "objectClass: top", "objectClass: domain", "dc: example");
        server.add("dn: ou=People," + base, "objectClass: organizationalUnit", "ou: People");
        server.add("dn: ou=Staff," + base, "objectClass: organizationalUnit", "ou: Staff");
        person("ou=People," + base, "alice", "Alice Martin", "alice@example.org");
        person("ou=People," + base, "bob", "Bob Durand", "bob@example.org");
        person("ou=People," + base, "carol", "Carol Petit", "carol@other.org");
        person("ou=Staff," + base, "dave", "Dave Leroy", "dave@example.org");
        // Listening starts only after seeding, so a client never sees a partly built tree.
        server.startListening();
    }

    /**
     * The surname is the second word of cn: "Alice Martin" gives sn Martin. A cn without a space
     * would throw ArrayIndexOutOfBoundsException.
     */
    private static void person(String parent, String uid, String cn, String mail) throws Exception {
        server.add("dn: uid=" + uid + "," + parent, "objectClass: inetOrgPerson",
                "uid: " + uid, "cn: " + cn, "sn: " + cn.split(" ")[1], "mail: " + mail);
    }

    @AfterClass
    public static void stopServer() {
        // Null if startServer failed before building the server; shutDown(true) also closes open
        // client connections.
        if (server != null) {
            server.shutDown(true);
        }
    }

    /** Fabrique configurée comme le fait le programme, à partir des réglages. */
    private static PersistenceService connect(String credentials, int maxResults) throws Exception {
        LdapPersistenceServiceFactory factory = new LdapPersistenceServiceFactory();
        factory.setUrl(settings.getProperty("ldap.url"));
        factory.setPrincipal(settings.getProperty("ldap.principal"));
        factory.setCredentials(credentials);
        factory.setAuthentification("simple");
        factory.setInitial("com.sun.jndi.ldap.LdapCtxFactory");
        // The factory's cap on results per search, checked by findStopsAtMaxResults.
        factory.setMaxResults(maxResults);
        // Called after every setter and before createPersistenceService. With a wrong password,
        // connect surfaces an OrionRuntimeException caused by AuthenticationException.
        factory.configure();
        return factory.createPersistenceService();
    }

    private static PersistenceService connect(int maxResults) throws Exception {
        return connect(settings.getProperty("ldap.credentials"), maxResults);
    }

    /**
     * Uses a sorted set of uid values so the assertions do not depend on the order of results.
     * Each result must be a SearchResult that has a uid.
     */
    private static TreeSet<String> uids(Collection<?> results) throws NamingException {
        TreeSet<String> uids = new TreeSet<>();
        for (Object result : results) {
            uids.add((String) ((SearchResult) result).getAttributes().get("uid").get());
        }
        return uids;
    }

    @Test
    public void findReturnsTheMatchingPeopleOnly() throws Exception {
        // A cap of 100 is above the four seeded people, so no result is cut off.
        PersistenceService service = connect(100);
        try {
            // dave (hors ou=People) a aussi une adresse @example.org ; carol ne correspond pas
            Collection<?> found = service.find("(mail=*@example.org)", false);
            // alice and bob match; carol has another domain; dave matches the filter but lives
            // under ou=Staff.
            assertEquals(new TreeSet<>(Arrays.asList("alice", "bob")), uids(found));
        } finally {
            service.disconnect();
        }
    }

    @Test
    public void findStopsAtMaxResults() throws Exception {
        // A cap of 2 while three people under ou=People have a uid, so the cap, not the data,
        // decides the size.
        PersistenceService service = connect(2);
        try {
            assertEquals(2, service.find("(uid=*)", false).size());
            // la limite de la fabrique tient encore à la recherche suivante
            assertEquals(2, service.find("(uid=*)", false).size());
        } finally {
            service.disconnect();
        }
    }

    @Test
    public void loadReturnsTheFirstMatchOrNull() throws Exception {
        PersistenceService service = connect(100);
        try {
            // Looks bob up by attribute; the cn read back proves the whole entry came with it.
            SearchResult bob = (SearchResult) service.load(SearchResult.class, new BasicAttribute("uid", "bob"));
            assertEquals("Bob Durand", bob.getAttributes().get("cn").get());
            // dave n'existe que hors de ou=People
            assertNull(service.load(SearchResult.class, new BasicAttribute("uid", "dave")));
        } finally {
            service.disconnect();
        }
    }

    @Test
    public void errorsAreReported() throws Exception {
        try {
            // Only the seeded password is accepted, so this bind must fail while connecting.
            connect("wrong", 100);
            fail("un mauvais mot de passe doit être refusé");
        } catch (OrionRuntimeException e) {
            assertTrue(e.getCause() instanceof AuthenticationException);
        }
        PersistenceService service = connect(100);
        try {
            try {
                // An unbalanced filter is expected to come back as a PersistenceException that
                // wraps the NamingException.
                service.find("(uid=", false);
                fail("un filtre invalide doit être signalé");
            } catch (PersistenceException e) {
                assertTrue(e.getCause() instanceof NamingException);
            }
            try {
                // Any argument is expected to be refused with the fixed message, so null is
                // enough.
                service.save(null);
                fail("save n'est pas supporté");
            } catch (PersistenceException e) {
                assertEquals("Opération non supportée !", e.getMessage());
            }
        } finally {
            service.disconnect();
        }
    }
}
