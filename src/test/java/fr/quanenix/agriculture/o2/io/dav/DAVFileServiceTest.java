/*
 * Runs the file service from DAVFileServiceFactory against a live WebDAV server. One test drives a
 * file's whole lifecycle inside a folder of its own. The other covers three failure cases: access
 * before connect, a rejected password, and a read without an extension.
 */
package fr.quanenix.agriculture.o2.io.dav;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import fr.quanenix.agriculture.o2.io.FileService;
import fr.quanenix.agriculture.o2.io.FileServiceException;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

/**
 * Fichiers et dossiers sur le serveur WebDAV (stand-in de Slide démarré par scripts/servers), par le service de
 * fichiers que donne DAVFileServiceFactory.
 */
public class DAVFileServiceTest {

    @Test
    public void storesReadsListsCopiesMovesAndDeletesFiles() throws Exception {
        FileService service = DavSettings.factory().createFileService();
        service.connect();
        // Every path in this test sits under this folder, so a single deleteDir in the finally
        // block removes all of it.
        String dir = DavSettings.uniqueFolder("j3");
        try {
            assertTrue(((DAVFileService) service).makeDirectory(dir + "/vide"));
            // The docs folder was never made, yet the write must succeed, so writeFile creates
            // missing parents. The later listing of dir shows docs.
            assertTrue(service.writeFile("bonjour".getBytes(UTF_8), dir + "/docs/note.txt"));
            assertEquals("bonjour", read(service, dir + "/docs/note.txt"));
            // Seven is the UTF-8 byte count of the word written.
            assertEquals(Long.valueOf(7), service.getFileContentLength(dir + "/docs/note.txt"));
            assertEquals("text/plain", service.getFileContentType(dir + "/docs/note.txt"));

            // Listings give paths from the server root, and the empty string lists the root
            // itself. Only docs and vide appear because the copy and move have not run yet.
            assertTrue(service.getListFile("").contains(dir));
            assertEquals(Arrays.asList(dir + "/docs", dir + "/vide"), sorted(service.getListFile(dir)));

            assertTrue(service.copyFile(dir + "/docs/note.txt", dir + "/copies/note-copie.txt"));
            assertTrue(service.moveFile(dir + "/docs/note.txt", dir + "/archives/note.txt"));
            assertFalse(service.isFileExist(dir + "/docs/note.txt"));
            assertEquals("bonjour", read(service, dir + "/copies/note-copie.txt"));
            assertEquals("bonjour", read(service, dir + "/archives/note.txt"));

            // un fichier absent
            assertFalse(service.isFileExist(dir + "/docs/absent.txt"));
            // A missing file makes delete and copy return false, while readFile throws
            // FileServiceException.
            assertFalse(service.deleteFile(dir + "/docs/absent.txt"));
            assertFalse(service.copyFile(dir + "/docs/absent.txt", dir + "/copies/absent.txt"));
            try {
                service.readFile(dir + "/docs/absent.txt");
                fail("un fichier absent ne se lit pas");
            } catch (FileServiceException expected) {
                // attendu
            }

            assertTrue(service.deleteFile(dir + "/archives/note.txt"));
            assertEquals(Collections.emptyList(), service.getListFile(dir + "/archives"));
        } finally {
            // This check sits in finally, so the folder is deleted even when an assertion above
            // fails. isDirExist then confirms it is gone.
            assertTrue(service.deleteDir(dir));
        }
        assertFalse(service.isDirExist(dir));
    }

    @Test
    public void needsAConnectionAKnownAccountAndAnExtension() {
        FileService service = DavSettings.factory().createFileService();
        try {
            // Before connect(), any access is rejected with IllegalArgumentException.
            service.isFileExist("note.txt");
            fail("pas d'accès avant connect()");
        } catch (IllegalArgumentException expected) {
            // attendu
        }
        try {
            // With a wrong password, the failure comes at connect time, not on first access.
            DavSettings.factory(DavSettings.get("orion.dav.user"), "mauvais").createFileService().connect();
            fail("mot de passe refusé par le serveur");
        } catch (FileServiceException expected) {
            // attendu
        }
        service.connect();
        try {
            service.readFile("sans-extension");
            fail("un fichier lu a une extension");
        } catch (FileServiceException expected) {
            // attendu
        }
    }

    static String read(FileService service, String path) throws Exception {
        try (InputStream in = service.readFile(path)) {
            return new String(in.readAllBytes(), UTF_8);
        }
    }

    @SuppressWarnings({ "rawtypes", "unchecked" })
    private static List<String> sorted(List list) {
        // Sorts a copy, so the order checked does not depend on the order the server lists entries
        // in.
        List<String> names = new ArrayList<>(list);
        Collections.sort(names);
        return names;
    }
}
