/*
 * Tracks active Metadata objects keyed by their runtime class, so at most one instance per
 * concrete class is active and adding another of the same class replaces it. It also carries a
 * MetadatasManager filled by injection.
 */
package fr.quanenix.agriculture.orion.context;

import fr.quanenix.agriculture.o2.kernel.Inject;
import fr.quanenix.agriculture.orion.metadata.Metadata;
import fr.quanenix.agriculture.orion.metadata.MetadatasManager;

import java.util.HashMap;
import java.util.Map;

/**
 * <p>
 * Contexte de Metadonnees.<BR>
 * Encapsule les elements lies métadonnees necessaires a l application.
 * </p>
 */
public class MetadatasContext {

    private Map activeMetadatas = new HashMap();
    @Inject
    private MetadatasManager metadatasManager;

    public Map getActiveMetadatas() {
        return this.activeMetadatas;
    }

    public void setActiveMetadatas(Map activeMetadatas) {
        this.activeMetadatas = activeMetadatas;
    }

    public MetadatasManager getMetadatasManager() {
        return this.metadatasManager;
    }

    public void setMetadatasManager(MetadatasManager metadatasManager) {
        this.metadatasManager = metadatasManager;
    }

    public void addActiveMetadata(Metadata metadata) {
        getActiveMetadatas().put(metadata.getClass(), metadata);
    }

    public void removeActiveMetadata(Metadata metadata) {
        // Removes whatever is stored under the argument's class, even if that entry is another
        // instance.
        getActiveMetadatas().remove(metadata.getClass());
    }

    public Metadata getActiveMetadata(Class metadataClass) {
        // Exact-class lookup: a subclass instance is not found under its parent class, and the
        // result is null when none is active.
        return (Metadata) getActiveMetadatas().get(metadataClass);
    }
}
