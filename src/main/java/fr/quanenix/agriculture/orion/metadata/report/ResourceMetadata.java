package fr.quanenix.agriculture.orion.metadata.report;

import java.net.URL;

import fr.quanenix.agriculture.orion.i18n.Messages;
import fr.quanenix.agriculture.orion.metadata.Metadata;
import fr.quanenix.agriculture.orion.metadata.MetadataException;

/**
 * Ressource d'un rapport (image, sous-rapport...), designee par son chemin dans le classpath
 */
public class ResourceMetadata implements Metadata {

    private static final long serialVersionUID = 1L;

    protected String name;

    protected String value;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    /**
     * @return l'URL de la ressource dans le classpath
     * @throws MetadataException si la ressource n'existe pas
     */
    public Object getResource() throws MetadataException {
        // The path is resolved through the calling thread's context class loader, so the same path
        // can resolve differently depending on that thread's loader.
        URL resource = Thread.currentThread().getContextClassLoader().getResource(value);
        if (resource == null) {
            // A missing resource is an error rather than a null return, and the message ends with
            // the path that was searched.
            throw new MetadataException(Messages.getMessage("metadata.report.ResourceMetadata.resourceNotFound") + value);
        }
        return resource;
    }

}
