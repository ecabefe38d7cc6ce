/*
 * Exercises the file persistence service that the application session hands out, against a live
 * WebDAV server reached through a separate FileService used only to check and clean up. Each test
 * builds a fresh context from the test kernel configuration and a Dossier whose id is
 * System.nanoTime(), so each run works under its own folder Dossier/<id>, which stop deletes. The
 * main test drives one service through save and commit, save and rollback, load, and delete,
 * checking the server after each step. The second test expects PersistenceException on input the
 * service cannot handle. The upload helper links each descriptor to the dossier as its holder.
 */
package fr.quanenix.agriculture.orion.persistence.file;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import fr.quanenix.agriculture.o2.io.FileService;
import fr.quanenix.agriculture.o2.io.dav.DavSettings;
import fr.quanenix.agriculture.o2.transaction.Transaction;
import fr.quanenix.agriculture.orion.Context;
import fr.quanenix.agriculture.orion.file.FileDescriptor;
import fr.quanenix.agriculture.orion.helper.OrionHelper;
import fr.quanenix.agriculture.orion.persistence.PersistenceException;
import fr.quanenix.agriculture.orion.persistence.PersistenceService;

import java.io.OutputStream;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Les fichiers joints d'un objet métier gardés sur le serveur WebDAV par le service de persistance des fichiers
 * que la session applicative donne (fabrique DataFilePersistenceServiceFactory du noyau), dans ses transactions.
 */
public class FilePersistenceServiceTest {

    /**
     * Classpath resource read by OrionHelper.createContext before every test.
     */
    private static final String KERNEL = "fr/quanenix/agriculture/orion/persistence/file/kernel-test.xml";

    private Context context;
    private FileService files;
    private Dossier dossier;

    @Before
    public void start() throws Exception {
        context = OrionHelper.createContext(KERNEL);
        files = DavSettings.factory().createFileService();
        files.connect();
        // nanoTime gives each run a distinct id, so its folder does not meet leftovers of another
        // run on the shared server.
        dossier = new Dossier(System.nanoTime());
    }

    @After
    public void stop() throws Exception {
        // The folder is removed first, then the application and kernel are stopped; the finally
        // clears the current context even when cleanup throws.
        try {
            files.deleteDir("Dossier/" + dossier.getId());
            context.getApplication().stop();
            context.getKernel().stop();
        } finally {
            Context.setCurrentContext(null);
        }
    }

    @Test
    public void keepsTheFilesOfAnEntityWithinItsTransactions() throws Exception {
        PersistenceService service = context.getApplicationSession().getDefaultFilePersistenceService();
        // The rest of the test depends on the session default being this package's file service,
        // not any PersistenceService.
        assertTrue(service instanceof FilePersistenceService);
        String folder = "Dossier/" + dossier.getId() + "/";

        // enregistré puis validé : le fichier est sous <classe>/<id>/<nom sans répertoire>
        FileDescriptor plan = upload("C:\\Documents\\plan.txt", "plan de la parcelle");
        Transaction transaction = service.getTransaction();
        service.save(plan);
        // Flush precedes commit; the asserts then read the path the save set on the descriptor and
        // check the file on the server.
        service.flush();
        transaction.commit();
        assertEquals(folder + "plan.txt", plan.getFilePath());
        assertTrue(files.isFileExist(folder + "plan.txt"));

        // enregistré puis annulé : le fichier n'est pas resté, celui d'avant est intact
        FileDescriptor brouillon = upload("brouillon.txt", "à jeter");
        // plan2 reuses the committed name plan.txt, so the rollback must also leave the first
        // plan.txt untouched, which the reload below confirms by its content.
        FileDescriptor plan2 = upload("plan.txt", "plan remplacé");
        transaction = service.getTransaction();
        service.save(brouillon);
        service.save(plan2);
        service.flush();
        // The draft is already on the server after flush, so the rollback has to remove a file
        // that was really written.
        assertTrue(files.isFileExist(folder + "brouillon.txt"));
        transaction.rollback();
        assertFalse(files.isFileExist(folder + "brouillon.txt"));

        // relu
        FileDescriptor stored = new FileDescriptor("plan.txt");
        // A fresh descriptor carrying only the stored path serves as the identifier for load; the
        // content comes back as a file item decoded as UTF-8.
        stored.setFilePath(plan.getFilePath());
        FileDescriptor loaded = (FileDescriptor) service.load(FileDescriptor.class, stored);
        assertNotNull(loaded.getFileItem());
        assertEquals("plan de la parcelle", new String(loaded.getFileItem().get(), UTF_8));

        // supprimé dans une transaction validée
        transaction = service.getTransaction();
        // No flush here: the commit alone has to carry out the delete.
        service.delete(plan);
        transaction.commit();
        assertFalse(files.isFileExist(folder + "plan.txt"));
    }

    @Test
    public void refusesWhatItCannotKeepOrRead() throws Exception {
        PersistenceService service = context.getApplicationSession().getDefaultFilePersistenceService();
        try {
            // A Dossier is not a FileDescriptor, so save must reject it, here with no transaction
            // open.
            service.save(dossier);
            fail("seuls les FileDescriptor s'enregistrent");
        } catch (PersistenceException expected) {
            // attendu
        }
        FileDescriptor absent = new FileDescriptor("absent.txt");
        // A path inside this run's folder where nothing was ever written.
        absent.setFilePath("Dossier/" + dossier.getId() + "/absent.txt");
        try {
            service.load(FileDescriptor.class, absent);
            fail("un fichier absent ne se relit pas");
        } catch (PersistenceException expected) {
            // attendu
        }
        // The delete runs inside a transaction that the finally rolls back whether or not the
        // expected exception came.
        Transaction transaction = service.getTransaction();
        try {
            service.delete(absent);
            fail("un fichier absent ne se supprime pas");
        } catch (PersistenceException expected) {
            // attendu
        } finally {
            transaction.rollback();
        }
    }

    /** Un fichier reçu d'un formulaire, joint au dossier. */
    private FileDescriptor upload(String fileName, String content) throws Exception {
        // Field piece, text/plain, not a form field, carrying the raw client name;
        // try-with-resources closes the stream before the descriptor wraps the item.
        FileItem item = new DiskFileItemFactory().createItem("piece", "text/plain", false, fileName);
        try (OutputStream out = item.getOutputStream()) {
            out.write(content.getBytes(UTF_8));
        }
        FileDescriptor descriptor = new FileDescriptor(fileName, item);
        // Holder and piece are set both ways; the test expects the folder to follow the holder's
        // class and id, as Dossier/<id>/.
        descriptor.setHolder(dossier);
        dossier.setPiece(descriptor);
        return descriptor;
    }
}
