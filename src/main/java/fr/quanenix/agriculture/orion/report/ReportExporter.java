package fr.quanenix.agriculture.orion.report;

/**
 * Exporteur des rapports. Un exporteur est en charge d'exporter le contenu d'un
 * rapport dans un format spécifique.
 * 
 */
public interface ReportExporter {

    /**
     * Returns the report content as bytes in this exporter's format.
     */
    public byte[] exportReport(Report report);
}
