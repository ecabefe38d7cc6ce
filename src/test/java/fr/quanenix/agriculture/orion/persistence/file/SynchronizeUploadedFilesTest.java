package fr.quanenix.agriculture.orion.persistence.file;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import fr.quanenix.agriculture.o2.io.FileService;
import fr.quanenix.agriculture.o2.io.dav.DavSettings;
import fr.quanenix.agriculture.orion.Context;
import fr.quanenix.agriculture.orion.context.BusinessContext;
import fr.quanenix.agriculture.orion.dao.defaults.strategy.DefaultSynchronizeStrategy;
import fr.quanenix.agriculture.orion.file.FileDescriptor;
import fr.quanenix.agriculture.orion.helper.OrionHelper;
import fr.quanenix.agriculture.orion.persistence.PersistenceException;
import fr.quanenix.agriculture.orion.persistence.PersistenceService;

import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Stack;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Ce sur quoi repose l'envoi de fichiers des fiches : l'enregistrement d'un objet par
 * {@link DefaultSynchronizeStrategy} passe au service de persistance des fichiers de la session (serveur WebDAV) les
 * fichiers reçus de ses propriétés {@link FileDescriptor}, supprime celui qu'un fichier reçu remplace et ceux de la
 * corbeille (fichiers retirés), le tout dans la transaction des fichiers, annulée si l'enregistrement de l'objet échoue.
 * L'objet lui-même va à un service de persistance qui ne fait que noter les appels.
 */
public class SynchronizeUploadedFilesTest {

    private static final String KERNEL = "fr/quanenix/agriculture/orion/persistence/file/kernel-test.xml";

    private Context context;
    private FileService files;
    private Dossier dossier;
    private String folder;
    /**
     * Names of the methods called on the entity service, in call order.
     */
    private final List<String> calls = new ArrayList<String>();
    private boolean failOnFlush;
    private DefaultSynchronizeStrategy strategy;

    @Before
    public void start() throws Exception {
        context = OrionHelper.createContext(KERNEL);
        files = DavSettings.factory().createFileService();
        files.connect();
        dossier = new Dossier(System.nanoTime());
        folder = "Dossier/" + dossier.getId() + "/";
        PersistenceService entities = (PersistenceService) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] { PersistenceService.class }, (proxy, method, args) -> {
                    calls.add(method.getName());
                    if ("flush".equals(method.getName()) && failOnFlush) {
                        throw new PersistenceException("base indisponible");
                    }
                    return method.getReturnType() == boolean.class ? Boolean.FALSE : null;
                });
        // The entity calls go to the recorder, and the files go to the session's real WebDAV
        // service.
        strategy = new DefaultSynchronizeStrategy(entities,
                context.getApplicationSession().getDefaultFilePersistenceService());
    }

    @After
    public void stop() throws Exception {
        try {
            files.deleteDir("Dossier/" + dossier.getId());
            context.getApplication().stop();
            context.getKernel().stop();
        } finally {
            Context.setCurrentContext(null);
        }
    }

    @Test
    public void savesReplacesAndRemovesTheUploadedFilesOfAnEntity() throws Exception {
        // reçu puis enregistré : sous <classe>/<id>/<nom>, l'objet en est le porteur, le contenu reçu oublié
        FileDescriptor piece = upload(new FileDescriptor(), "C:\\Mes documents\\plan.txt", "plan de la parcelle");
        // An empty trash means there is nothing to remove.
        synchronize(new Stack());
        assertTrue(files.isFileExist(folder + "plan.txt"));
        assertEquals(folder + "plan.txt", piece.getFilePath());
        assertSame(dossier, piece.getHolder());
        // The text is ASCII only, so its 19 characters are also its 19 UTF-8 bytes.
        assertEquals("plan de la parcelle".length(), piece.getFileSize());
        // The received item is dropped once it is written, so a later save without a new upload
        // does not write it again.
        assertNull(piece.getFileItem());
        // les chemins posés sont écrits par un second flush de l'objet
        assertEquals(Collections.frequency(calls, "flush"), 2);

        // un nouvel enregistrement sans fichier reçu ne touche pas au fichier
        calls.clear();
        synchronize(new Stack());
        // With no upload there is no path to write, so the entity is flushed only once.
        assertEquals(1, Collections.frequency(calls, "flush"));
        assertTrue(files.isFileExist(folder + "plan.txt"));

        // remplacé : l'ancien fichier supprimé
        upload(piece, "carte.txt", "carte des îlots");
        synchronize(new Stack());
        assertFalse(files.isFileExist(folder + "plan.txt"));
        assertTrue(files.isFileExist(folder + "carte.txt"));
        assertEquals(folder + "carte.txt", piece.getFilePath());

        // l'enregistrement de l'objet échoue : rien n'est changé sur le serveur, le fichier reçu reste à enregistrer
        upload(piece, "brouillon.txt", "à jeter");
        // The entity flush now fails, so the file transaction must be rolled back and nothing on
        // the server changes.
        failOnFlush = true;
        try {
            synchronize(new Stack());
            fail("l'enregistrement devait échouer");
        } catch (PersistenceException expected) {
            // attendu
        }
        // Reset before the next synchronize, which must succeed.
        failOnFlush = false;
        assertFalse(files.isFileExist(folder + "brouillon.txt"));
        assertTrue(files.isFileExist(folder + "carte.txt"));
        assertEquals(folder + "carte.txt", piece.getFilePath());
        // The item is kept, so a later save can still write brouillon.txt.
        assertNotNull(piece.getFileItem());

        // retiré de l'objet et mis à la corbeille : supprimé (le fichier reçu entre-temps n'a jamais été écrit)
        dossier.setPiece(null);
        Stack trash = new Stack();
        trash.push(piece);
        synchronize(trash);
        assertFalse(files.isFileExist(folder + "carte.txt"));
        assertFalse(files.isFileExist(folder + "brouillon.txt"));
    }

    private void synchronize(Stack trash) throws Exception {
        BusinessContext businessContext = new BusinessContext();
        businessContext.setTrash(trash);
        // The strategy's method is spelled synchonize.
        strategy.synchonize(businessContext, Collections.singletonList(dossier));
    }

    /** Un fichier reçu d'un formulaire dans le FileDescriptor du dossier, comme le champ fichier le pose. */
    private FileDescriptor upload(FileDescriptor descriptor, String fileName, String content) throws Exception {
        FileItem item = new DiskFileItemFactory().createItem("piece", "text/plain", false, fileName);
        try (OutputStream out = item.getOutputStream()) {
            out.write(content.getBytes(UTF_8));
        }
        // The file name is set as well, because the stored path is built from it.
        descriptor.setFileItem(item);
        descriptor.setFileName(fileName);
        dossier.setPiece(descriptor);
        return descriptor;
    }
}
