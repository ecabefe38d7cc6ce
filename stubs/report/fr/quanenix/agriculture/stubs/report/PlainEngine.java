/*
 * REMPLACE le moteur de rapports (le programme qui produit un document à partir d'un modèle de rapport et d'une
 * source de données, par exemple une suite bureautique ou JasperReports), absent d'Orion. Nommé par le catalogue
 * des rapports (reports-metadata.xml, type du moteur). Il rend les lignes de la source de données dans la forme la
 * plus simple du format choisi : texte CSV (PlainCsvExporter) ou PDF minimal valide listant les lignes
 * (PlainPdfExporter). Tout le reste (répondeurs des cibles, service de rapports, résultats) est le DefaultEngine
 * d'Orion.
 */
package fr.quanenix.agriculture.stubs.report;

import fr.quanenix.agriculture.o2.io.format.CsvFormat;
import fr.quanenix.agriculture.o2.io.format.PdfFormat;
import fr.quanenix.agriculture.orion.report.engine.DefaultEngine;

/**
 * Moteur de rapports de remplacement : CSV et PDF sans modèle.
 */
public class PlainEngine extends DefaultEngine {

    public PlainEngine() {
        addReportExporter(new CsvFormat(), PlainCsvExporter.class);
        addReportExporter(new PdfFormat(), PlainPdfExporter.class);
    }
}
