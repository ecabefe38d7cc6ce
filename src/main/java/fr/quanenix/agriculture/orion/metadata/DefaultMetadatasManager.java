package fr.quanenix.agriculture.orion.metadata;

import fr.quanenix.agriculture.o2.kernel.Configurable;
import fr.quanenix.agriculture.o2.kernel.Disposable;
import fr.quanenix.agriculture.orion.OrionRuntimeException;
import fr.quanenix.agriculture.orion.factory.PersistenceServiceFactory;
import fr.quanenix.agriculture.orion.i18n.Messages;
import fr.quanenix.agriculture.orion.metadata.report.DefaultMetadataELResolver;
import fr.quanenix.agriculture.orion.metadata.report.MetadataELResolver;
import fr.quanenix.agriculture.orion.metadata.report.ReportMetadata;
import fr.quanenix.agriculture.orion.metadata.report.ReportsMetadata;
import fr.quanenix.agriculture.orion.persistence.PersistenceService;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Gestionnaire des métadonnées, bean du noyau nommé {@code fr.quanenix.agriculture.orion.metadata.MetadatasManager}
 * (injecté dans le {@code MetadatasContext} de chaque session).
 * <p>
 * Chaque racine de métadonnées (par exemple le catalogue des rapports, {@link ReportsMetadata}) est chargée par la
 * fabrique de services de persistance donnée pour sa classe ({@code persistenceServiceFactories} : nom de la classe
 * de la racine → fabrique, en général une {@code CastorXMLPersistenceServiceFactory}) : au démarrage du noyau
 * ({@link #configure()}), chaque service est démarré et sa racine gardée sous sa classe. Une racine est ensuite
 * servie par {@link #getMetadata(Class)} pour sa classe ou une classe parente.
 * <p>
 * Le catalogue des rapports reçoit à son chargement le résolveur des expressions EL de ses attributs
 * ({@code metadataELResolver}, par défaut {@link DefaultMetadataELResolver}) : chaque {@link ReportMetadata} en a
 * besoin pour rendre son libellé, son nom de fichier, son commentaire et son modèle.
 */
public class DefaultMetadatasManager implements MetadatasManager, Configurable, Disposable {

    private static final Logger LOGGER = LoggerFactory.getLogger(DefaultMetadatasManager.class);

    /**
     * Insertion order is kept, so roots load in the order the factories were configured.
     */
    private Map<String, PersistenceServiceFactory> persistenceServiceFactories = new LinkedHashMap<String, PersistenceServiceFactory>();

    private MetadataELResolver metadataELResolver = new DefaultMetadataELResolver();

    /** Les racines chargées, par classe. */
    private final Map<Class, Metadata> metadatas = new ConcurrentHashMap<Class, Metadata>();

    /**
     * Charge les racines de métadonnées de chaque fabrique.
     */
    @Override
    public void configure() throws Exception {
        // Cleared first so that a repeated configure keeps no root from a factory that has since
        // been removed.
        metadatas.clear();
        for (Map.Entry<String, PersistenceServiceFactory> entry : persistenceServiceFactories.entrySet()) {
            // The context class loader is used so that root classes of the web application can be
            // found.
            Class rootClass = Class.forName(entry.getKey(), true, Thread.currentThread().getContextClassLoader());
            PersistenceService service = entry.getValue().createPersistenceService();
            service.start();
            try {
                Object root = service.load(rootClass, null);
                if (!(root instanceof Metadata)) {
                    throw new MetadataException(
                            Messages.getMessage("metadata.DefaultMetadatasManager.metadataNotFound") + entry.getKey());
                }
                register((Metadata) root);
            } finally {
                // The service is stopped even when loading fails or the root is not a Metadata.
                // The exception then ends the loop, and roots registered earlier remain.
                service.stop();
            }
        }
        LOGGER.info("Métadonnées chargées : {}", metadatas.keySet());
    }

    /**
     * Garde une racine de métadonnées sous sa classe ; le catalogue des rapports reçoit le résolveur EL.
     *
     * @param root la racine
     */
    public void register(Metadata root) {
        if (root instanceof ReportsMetadata) {
            // Every report is cast to ReportMetadata and given the resolver before the root
            // becomes visible to getMetadata.
            for (Object report : ((ReportsMetadata) root).getAllReportMetadata()) {
                ((ReportMetadata) report).setMetadataELResolver(metadataELResolver);
            }
        }
        // Keyed by the loaded object's class, not the configured name. A second root of the same
        // class replaces the first.
        metadatas.put(root.getClass(), root);
    }

    /**
     * @param metadatasClass la classe de la racine voulue
     * @return la racine de cette classe (ou d'une sous-classe)
     * @throws OrionRuntimeException si aucune racine de cette classe n'est chargée
     */
    @Override
    public Metadata getMetadata(Class metadatasClass) {
        // An exact class match is tried first, then the first loaded subclass. ConcurrentHashMap
        // iteration order is unspecified, so with several subclasses the one returned is not
        // fixed.
        Metadata metadata = metadatas.get(metadatasClass);
        if (metadata == null) {
            for (Map.Entry<Class, Metadata> entry : metadatas.entrySet()) {
                if (metadatasClass.isAssignableFrom(entry.getKey())) {
                    return entry.getValue();
                }
            }
            throw new OrionRuntimeException(
                    Messages.getMessage("metadata.DefaultMetadatasManager.metadataNotFound") + metadatasClass.getName());
        }
        return metadata;
    }

    @Override
    public void dispose() {
        metadatas.clear();
    }

    public Map<String, PersistenceServiceFactory> getPersistenceServiceFactories() {
        return persistenceServiceFactories;
    }

    /**
     * @param persistenceServiceFactories nom de la classe d'une racine de métadonnées → fabrique du service qui la
     *            charge
     */
    public void setPersistenceServiceFactories(Map<String, PersistenceServiceFactory> persistenceServiceFactories) {
        // A null map becomes empty, so configure then loads nothing.
        this.persistenceServiceFactories = persistenceServiceFactories == null
                ? new LinkedHashMap<String, PersistenceServiceFactory>() : persistenceServiceFactories;
    }

    public MetadataELResolver getMetadataELResolver() {
        return metadataELResolver;
    }

    public void setMetadataELResolver(MetadataELResolver metadataELResolver) {
        // Only register hands the resolver to reports, so reports already loaded keep the previous
        // resolver.
        this.metadataELResolver = metadataELResolver;
    }
}
