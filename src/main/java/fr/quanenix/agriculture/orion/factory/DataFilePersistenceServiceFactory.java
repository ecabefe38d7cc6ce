package fr.quanenix.agriculture.orion.factory;

import fr.quanenix.agriculture.o2.io.FileService;
import fr.quanenix.agriculture.orion.OrionRuntimeException;
import fr.quanenix.agriculture.orion.i18n.Messages;
import fr.quanenix.agriculture.orion.persistence.PersistenceException;
import fr.quanenix.agriculture.orion.persistence.PersistenceService;
import fr.quanenix.agriculture.orion.persistence.event.PersistenceListener;
import fr.quanenix.agriculture.orion.persistence.file.FilePersistenceService;

import java.util.Collections;
import java.util.List;

/**
 * Fabrique du service de persistance des fichiers joints aux objets métier ({@link FilePersistenceService}) : chaque
 * service créé (un par session applicative) garde ses fichiers sur un service de fichiers neuf, donné par la fabrique
 * de services de fichiers configurée (par exemple {@link fr.quanenix.agriculture.o2.io.dav.DAVFileServiceFactory}).
 * <p>
 * Son nom par défaut est celui sous lequel la session applicative cherche le service de fichiers par défaut
 * (<code>Consts.DEFAULT_DATA_FILE_PERSISTENCE_SERVICE_NAME</code>, le nom de cette classe).
 * </p>
 */
public class DataFilePersistenceServiceFactory implements PersistenceServiceFactory {

    /**
     * The default is this class's name, so an unrenamed instance is the one the session finds as
     * its default file service.
     */
    private String name = DataFilePersistenceServiceFactory.class.getName();

    private fr.quanenix.agriculture.o2.io.FileServiceFactory fileServiceFactory;

    /**
     * @return un service de persistance des fichiers, sur un service de fichiers qui lui est propre
     */
    @Override
    public PersistenceService createPersistenceService() {
        // With no file service factory, the failure comes at each creation, not at configuration;
        // the message ends with this factory's name.
        if (fileServiceFactory == null) {
            throw new OrionRuntimeException(
                    Messages.getMessage("factory.DataFilePersistenceServiceFactory.noFileServiceFactory") + getName());
        }
        // A new file service on every call, so two persistence services never share one.
        FileService fileService = fileServiceFactory.createFileService();
        try {
            return new FilePersistenceService(fileService);
        } catch (PersistenceException e) {
            // The checked PersistenceException becomes a runtime exception with the same message,
            // so callers need no throws clause.
            throw new OrionRuntimeException(e.getMessage(), e);
        }
    }

    /**
     * Le service de persistance des fichiers n'appelle pas d'écouteurs : l'écouteur est ignoré.
     */
    @Override
    public void addPersistenceListener(PersistenceListener listener) {
    }

    /**
     * Always empty, matching addPersistenceListener, which ignores what it is given.
     */
    @Override
    public List<PersistenceListener> getPersistenceListeners() {
        return Collections.emptyList();
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    public fr.quanenix.agriculture.o2.io.FileServiceFactory getFileServiceFactory() {
        return fileServiceFactory;
    }

    public void setFileServiceFactory(fr.quanenix.agriculture.o2.io.FileServiceFactory fileServiceFactory) {
        this.fileServiceFactory = fileServiceFactory;
    }
}
