/*
 * Builds a Castor XML persistence service from three settings injected through setters: the
 * mapping resource path, the metadata resource path and the root class name. configure checks that
 * the mapping resource is set and can be found through the thread context class loader.
 * createPersistenceService then loads the root class by name and passes all three values to the
 * service constructor. Listener registration and disposal do nothing, and the listener list is
 * always a new empty list.
 */
package fr.quanenix.agriculture.orion.factory.defaults;

import fr.quanenix.agriculture.o2.kernel.Configurable;
import fr.quanenix.agriculture.o2.kernel.Disposable;
import fr.quanenix.agriculture.orion.OrionRuntimeException;
import fr.quanenix.agriculture.orion.factory.PersistenceServiceFactory;
import fr.quanenix.agriculture.orion.persistence.PersistenceService;
import fr.quanenix.agriculture.orion.persistence.castor.CastorXMLPersistenceService;
import fr.quanenix.agriculture.orion.persistence.event.PersistenceListener;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class CastorXMLPersistenceServiceFactory implements
        PersistenceServiceFactory, Configurable, Disposable {

    private static final Logger LOGGER =
            LoggerFactory.getLogger(CastorXMLPersistenceService.class);
    /**
     * Resource path looked up through the context class loader and passed to the service as its
     * Castor mapping; configure requires it to be non-null and present.
     */
    private String configurationFile;
    private String metadatasFile;
    private String rootClassname;
    private String name;

    /**
     * rootClassname must be set, and its NullPointerException is thrown outside the try; any class
     * loading or constructor exception is wrapped in the unchecked OrionRuntimeException.
     */
    public PersistenceService createPersistenceService() {
        if (this.rootClassname == null) {
            throw new NullPointerException("rootClassname est null !");
        }
        try {
            final Class rootClass = Class.forName(this.rootClassname);
            final PersistenceService persistenceService = new CastorXMLPersistenceService(this.configurationFile, this.metadatasFile, rootClass);
            return persistenceService;
        } catch (Exception e) {
            throw new OrionRuntimeException("Impossible de créer une instance de CastorXMLPersistenceService", e);
        }
    }

    public String getName() {
        // With no name set, defaults to the fully qualified name of the PersistenceServiceFactory
        // interface and caches it, so later calls return the same string.
        if (this.name == null) {
            this.name = PersistenceServiceFactory.class.getName();
        }
        return this.name;

    }

    public String getConfigurationFile() {
        return this.configurationFile;
    }

    public void setConfigurationFile(final String configurationFile) {
        this.configurationFile = configurationFile;
    }

    /**
     * Only configurationFile is validated here, using the same context class loader lookup that
     * the service constructor later performs.
     */
    public void configure() throws Exception {
        LOGGER.debug("Configure {}, {} ...", getName(), this.configurationFile);

        if (this.configurationFile == null) {
            throw new OrionRuntimeException("La propriété configurationFile est null. (voir kernel.cfg.xml set-property)");
        }

        final URL url = Thread.currentThread().getContextClassLoader().getResource(this.configurationFile);
        if (url == null) {
            throw new OrionRuntimeException("Le fichier de configuration est introuvable : " + getConfigurationFile() + ".");
        }
    }

    public void addPersistenceListener(PersistenceListener persistenceListener) {
    }

    /**
     * Returns a fresh empty list on each call, because addPersistenceListener stores nothing.
     */
    public List getPersistenceListeners() {
        return new ArrayList();
    }

    public void setName(String name) {
        this.name = name;
    }

    public void dispose() {
    }

    public String getMetadatasFile() {
        return this.metadatasFile;
    }

    public void setMetadatasFile(String metadatasFile) {
        this.metadatasFile = metadatasFile;
    }

    public String getRootClassname() {
        return this.rootClassname;
    }

    public void setRootClassname(String rootClassname) {
        this.rootClassname = rootClassname;
    }
}
