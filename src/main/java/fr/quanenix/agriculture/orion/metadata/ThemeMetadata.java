/*
 * Holds a theme as an id, a label and a collection of child metadata, each set and read through
 * plain accessors.
 */
package fr.quanenix.agriculture.orion.metadata;

import java.util.ArrayList;
import java.util.Collection;

import fr.quanenix.agriculture.orion.metadata.Metadata;

/**
 * Theme regroupant des metadonnees (les rapports du catalogue)
 */
public class ThemeMetadata implements Metadata {

    private static final long serialVersionUID = 1L;

    protected String id;

    protected String label;

    /**
     * Starts as an empty list that getMetadatas returns by reference, so adding to it changes the
     * theme; setMetadatas stores its argument as is, null included.
     */
    protected Collection metadatas = new ArrayList();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public Collection getMetadatas() {
        return metadatas;
    }

    public void setMetadatas(Collection metadatas) {
        this.metadatas = metadatas;
    }

}
