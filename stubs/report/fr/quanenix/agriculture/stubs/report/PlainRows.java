/*
 * Partie du REMPLAÇANT du moteur de rapports (voir PlainEngine) : lit la source de données du rapport en un
 * en-tête et des lignes de textes.
 */
package fr.quanenix.agriculture.stubs.report;

import fr.quanenix.agriculture.orion.OrionRuntimeException;
import fr.quanenix.agriculture.orion.report.PropertyDescriptor;
import fr.quanenix.agriculture.orion.report.Report;
import fr.quanenix.agriculture.orion.report.ReportDataSource;
import fr.quanenix.agriculture.orion.report.ReportException;

import java.util.ArrayList;
import java.util.List;

/**
 * En-tête (noms des propriétés de la source, moins celles à omettre) et lignes (valeurs en texte) d'un rapport.
 */
final class PlainRows {

    final List<String> header = new ArrayList<String>();

    final List<String[]> rows = new ArrayList<String[]>();

    PlainRows(Report report) {
        ReportDataSource dataSource;
        try {
            dataSource = report.getReportDataSource();
        } catch (ReportException e) {
            throw new OrionRuntimeException(e.getMessage(), e);
        }
        if (dataSource.getProperties() != null) {
            for (PropertyDescriptor property : dataSource.getProperties()) {
                if (dataSource.getPropertiesToOmit() == null
                        || !dataSource.getPropertiesToOmit().containsKey(property.getName())) {
                    header.add(property.getName());
                }
            }
        }
        while (dataSource.hasNext()) {
            String[] row = new String[header.size()];
            for (int i = 0; i < row.length; i++) {
                Object value = dataSource.getValue(header.get(i));
                row[i] = value == null ? "" : value.toString();
            }
            rows.add(row);
        }
    }
}
