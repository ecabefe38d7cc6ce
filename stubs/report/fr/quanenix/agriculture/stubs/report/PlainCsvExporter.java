/*
 * Partie du REMPLAÇANT du moteur de rapports (voir PlainEngine) : le rapport en texte CSV (UTF-8, virgules, une
 * ligne d'en-tête des noms des propriétés, puis une ligne par ligne de la source de données).
 */
package fr.quanenix.agriculture.stubs.report;

import au.com.bytecode.opencsv.CSVWriter;
import fr.quanenix.agriculture.orion.report.Report;
import fr.quanenix.agriculture.orion.report.ReportExporter;

import java.io.IOException;
import java.io.StringWriter;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;

/**
 * Rapport en CSV.
 */
public class PlainCsvExporter implements ReportExporter {

    @Override
    public byte[] exportReport(Report report) {
        PlainRows rows = new PlainRows(report);
        StringWriter text = new StringWriter();
        try (CSVWriter writer = new CSVWriter(text)) {
            writer.writeNext(rows.header.toArray(new String[0]));
            for (String[] row : rows.rows) {
                writer.writeNext(row);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return text.toString().getBytes(StandardCharsets.UTF_8);
    }
}
