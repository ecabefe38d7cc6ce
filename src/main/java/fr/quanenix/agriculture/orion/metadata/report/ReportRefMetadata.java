package fr.quanenix.agriculture.orion.metadata.report;

import fr.quanenix.agriculture.orion.metadata.Metadata;

/**
 * Reference d'un contexte vers un rapport (identifiant du rapport)
 */
public class ReportRefMetadata implements Metadata {

    private static final long serialVersionUID = 1L;

    /**
     * Identifier of the referenced report, stored as given with no check that such a report
     * exists.
     */
    protected String value;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

}
