/*
 * Holds a report display context: its own id, the id of its parent context and a collection of
 * report references, all set and read through plain accessors.
 */
package fr.quanenix.agriculture.orion.metadata.report;

import java.util.ArrayList;
import java.util.Collection;

import fr.quanenix.agriculture.orion.metadata.Metadata;

/**
 * Contexte d'affichage des rapports : les rapports references, et ceux du contexte parent
 */
public class ContextMetadata implements Metadata {

    private static final long serialVersionUID = 1L;

    protected String id;

    protected String parentId;

    /**
     * Starts as an empty list returned by reference, not copied; setReportsRefs stores whatever it
     * receives, null included.
     */
    protected Collection reportsRefs = new ArrayList();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public Collection getReportsRefs() {
        return reportsRefs;
    }

    public void setReportsRefs(Collection reportsRefs) {
        this.reportsRefs = reportsRefs;
    }

}
