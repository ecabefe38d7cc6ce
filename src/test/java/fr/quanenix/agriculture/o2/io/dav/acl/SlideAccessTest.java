/*
 * Exercises WebDAV properties, access rules, users and roles against the configured server. An
 * administrator's file service writes a file in a fresh folder. Principals with suffixed names are
 * created through an administrator connection at the server root. Read rules granted on the folder
 * are then checked by reading and writing as each user. A finally block removes the folder and the
 * remaining principals. The order matters: principals must exist before a rule names them, and
 * jean's deletion comes last because the final login check depends on it.
 */
package fr.quanenix.agriculture.o2.io.dav.acl;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import fr.quanenix.agriculture.o2.io.FileService;
import fr.quanenix.agriculture.o2.io.FileServiceException;
import fr.quanenix.agriculture.o2.io.dav.CollectionResource;
import fr.quanenix.agriculture.o2.io.dav.DAVConnection;
import fr.quanenix.agriculture.o2.io.dav.DAVFileService;
import fr.quanenix.agriculture.o2.io.dav.DavSettings;
import fr.quanenix.agriculture.o2.io.dav.FileResource;
import fr.quanenix.agriculture.o2.io.dav.Resource;
import fr.quanenix.agriculture.o2.io.dav.ResourceProperty;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.webdav.lib.Privilege;
import org.junit.Test;

/**
 * Propriétés WebDAV d'une ressource, règles d'accès (ACL), utilisateurs et rôles Slide, sur le stand-in de Slide.
 */
public class SlideAccessTest {

    @Test
    public void propertiesAccessRulesUsersAndRoles() throws Exception {
        // The cast is needed because getDavConnection, which the resources below share, belongs to
        // DAVFileService rather than to FileService.
        DAVFileService service = (DAVFileService) DavSettings.factory().createFileService();
        service.connect();
        // uniqueFolder appends "-" and eight UUID characters, so "j4" becomes something like
        // "j4-1a2b3c4d".
        String dir = DavSettings.uniqueFolder("j4");
        // substring(3) drops "j4-" and keeps the eight characters. They are appended to the user
        // and role names so that repeated runs do not collide on server-wide principals.
        String suffix = dir.substring(3);
        // Users and roles live under /slide/users and /slide/roles at the server root, outside the
        // file space URL, so they need this root connection rather than the file service's.
        DAVConnection admin = DavSettings.adminConnection();
        // This only sets the name and connection. Nothing exists on the server until create() is
        // called.
        SlideUser jean = principal(new SlideUser(), "jean" + suffix, admin);
        jean.setPassword("motdepasse");
        SlideUser paul = principal(new SlideUser(), "paul" + suffix, admin);
        paul.setPassword("autre");
        SlideRole lecteurs = principal(new SlideRole(), "lecteurs" + suffix, admin);
        try {
            assertTrue(service.writeFile("confidentiel".getBytes(UTF_8), dir + "/rapport.txt"));

            // propriétés : écrite, relue, et une propriété du serveur
            FileResource rapport = new FileResource();
            // The resource reuses the service's connection, so the property and ACL calls run as
            // the administrator.
            rapport.setConnection(service.getDavConnection());
            rapport.setRelativePath(dir + "/rapport.txt");
            ResourceProperty auteur = new ResourceProperty();
            auteur.setNamespace("http://quanenix.fr/orion");
            auteur.setName("auteur");
            auteur.setValue("Jean Dupont");
            assertTrue(rapport.addProperty(auteur));
            assertEquals("Jean Dupont", rapport.getProperty("auteur").getValue());
            // getcontentlength is supplied by the server, not written by the test. "12" is the
            // UTF-8 byte count of "confidentiel", which has twelve ASCII letters.
            assertEquals("12", rapport.getProperty("getcontentlength").getValue());

            // utilisateurs et rôles : créés, listés, un rôle qui gagne deux membres
            assertTrue(jean.create());
            // Both users must exist before the role can take them as members.
            assertTrue(paul.create());
            assertTrue(lecteurs.create());
            assertTrue(lecteurs.addUser(jean));
            assertTrue(lecteurs.addUser(paul));
            // list returns relative paths without a leading slash, so each entry reads
            // "slide/users/<name>".
            assertTrue(list(admin, "slide/users").contains("slide/users/" + jean.getName()));
            assertTrue(list(admin, "slide/roles").contains("slide/roles/" + lecteurs.getName()));
            // The expected value has one D:href per member, jean then paul, in the order addUser
            // was called.
            assertEquals("<D:href xmlns:D='DAV:'>/users/" + jean.getName() + "</D:href>"
                    + "<D:href xmlns:D='DAV:'>/users/" + paul.getName() + "</D:href>",
                    lecteurs.getCollectionResource().getProperty("group-member-set").getValue());

            // règles : lecture seule pour jean sur le dossier, relue sur le dossier et héritée par le fichier
            CollectionResource dossier = new CollectionResource();
            // The folder resource shares the administrator connection, so the rule below is set
            // with administrator rights.
            dossier.setConnection(service.getDavConnection());
            dossier.setRelativePath(dir);
            assertTrue(dossier.addPermission(Privilege.READ, jean, true));
            // The acl property comes back as text naming the grant, the principal and its
            // protected and inherited flags.
            assertEquals("granted to " + jean.getName() + " (not protected) (not inherited)",
                    dossier.getProperty("acl").getValue());
            // The file has no rule of its own. Its acl shows the folder's rule marked as
            // inherited.
            assertTrue(rapport.getProperty("acl").getValue().contains("inherited from"));

            // This factory points at the same file space URL but logs in as jean, so reads and
            // writes are checked against his rights.
            FileService commeJean = DavSettings.factory(jean.getName(), "motdepasse").createFileService();
            commeJean.connect();
            try (InputStream in = commeJean.readFile(dir + "/rapport.txt")) {
                assertEquals("confidentiel", new String(in.readAllBytes(), UTF_8));
            }
            // A refused write shows up as false, while paul's refused read below throws
            // FileServiceException.
            assertFalse(commeJean.writeFile("x".getBytes(UTF_8), dir + "/de-jean.txt"));
            FileService commePaul = DavSettings.factory(paul.getName(), "autre").createFileService();
            commePaul.connect();
            try {
                commePaul.readFile(dir + "/rapport.txt");
                fail("paul n'a pas de droit de lecture");
            } catch (FileServiceException expected) {
                // attendu
            }

            // une seconde règle s'ajoute à la première : paul lit, jean lit toujours
            assertTrue(dossier.addPermission(Privilege.READ, paul, true));
            // The second grant adds to the first instead of replacing it, so both users can now
            // read. The streams are closed at once because only access matters here.
            commePaul.readFile(dir + "/rapport.txt").close();
            commeJean.readFile(dir + "/rapport.txt").close();

            // un utilisateur supprimé ne se connecte plus
            assertTrue(jean.delete());
            // jean was deleted just above, so connecting with his still-valid password must fail
            // with FileServiceException.
            try {
                DavSettings.factory(jean.getName(), "motdepasse").createFileService().connect();
                fail("utilisateur supprimé");
            } catch (FileServiceException expected) {
                // attendu
            }
        } finally {
            // The return values are ignored during cleanup. jean is not deleted here because the
            // test body already removed him.
            paul.delete();
            lecteurs.delete();
            service.deleteDir(dir);
        }
    }

    /**
     * The generic return type hands back the same object typed as SlideUser or SlideRole, so
     * callers can keep using its own methods.
     */
    private static <P extends SlidePrincipal> P principal(P principal, String name, DAVConnection connection) {
        principal.setName(name);
        principal.setDAVConnection(connection);
        return principal;
    }

    /**
     * Collects the relative path of each child of the collection at the given path, using the
     * given connection.
     */
    private static List<String> list(DAVConnection connection, String path) {
        CollectionResource collection = new CollectionResource();
        collection.setConnection(connection);
        collection.setRelativePath(path);
        List<String> names = new ArrayList<>();
        for (Resource resource : collection.list()) {
            names.add(resource.getRelativePath());
        }
        return names;
    }
}
