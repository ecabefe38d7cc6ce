/*
 * Holds one named string attribute of a report as a name and value pair; nothing checks either
 * field, so both stay null until set.
 */
package fr.quanenix.agriculture.orion.metadata.report;

import fr.quanenix.agriculture.orion.metadata.Metadata;

/**
 * Attribut nomme d'un rapport (label, outputFilename, comment...)
 */
public class AttributeMetadata implements Metadata {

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

}
