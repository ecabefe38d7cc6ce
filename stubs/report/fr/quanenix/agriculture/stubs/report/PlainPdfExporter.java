/*
 * Partie du REMPLAÇANT du moteur de rapports (voir PlainEngine) : le rapport en PDF 1.4 minimal valide (une page
 * de texte Helvetica par 50 lignes : le libellé du rapport, l'en-tête, puis une ligne par ligne de données, cellules
 * séparées par " | ").
 */
package fr.quanenix.agriculture.stubs.report;

import fr.quanenix.agriculture.orion.report.Report;
import fr.quanenix.agriculture.orion.report.ReportExporter;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Rapport en PDF minimal.
 */
public class PlainPdfExporter implements ReportExporter {

    private static final int LINES_PER_PAGE = 50;

    /** Les textes sont écrits en WinAnsiEncoding (cp1252). */
    private static final Charset WIN_ANSI = Charset.forName("windows-1252");

    @Override
    public byte[] exportReport(Report report) {
        PlainRows rows = new PlainRows(report);
        List<String> lines = new ArrayList<String>();
        lines.add(report.getLabel() != null ? report.getLabel() : report.getName());
        lines.add(String.join(" | ", rows.header));
        for (String[] row : rows.rows) {
            lines.add(String.join(" | ", row));
        }
        List<List<String>> pages = new ArrayList<List<String>>();
        for (int i = 0; i < lines.size(); i += LINES_PER_PAGE) {
            pages.add(lines.subList(i, Math.min(lines.size(), i + LINES_PER_PAGE)));
        }
        return write(pages);
    }

    /** Objets : 1 catalogue, 2 pages, 3 police, puis pour chaque page son objet page et son contenu. */
    private static byte[] write(List<List<String>> pages) {
        List<byte[]> objects = new ArrayList<byte[]>();
        StringBuilder kids = new StringBuilder();
        for (int i = 0; i < pages.size(); i++) {
            kids.append(4 + 2 * i).append(" 0 R ");
        }
        objects.add(ascii("<< /Type /Catalog /Pages 2 0 R >>"));
        objects.add(ascii("<< /Type /Pages /Kids [" + kids.toString().trim() + "] /Count " + pages.size() + " >>"));
        objects.add(ascii("<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding >>"));
        for (int i = 0; i < pages.size(); i++) {
            objects.add(ascii("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 3 0 R >> >>"
                    + " /Contents " + (5 + 2 * i) + " 0 R >>"));
            byte[] content = content(pages.get(i));
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            stream.writeBytes(ascii("<< /Length " + content.length + " >>\nstream\n"));
            stream.writeBytes(content);
            stream.writeBytes(ascii("\nendstream"));
            objects.add(stream.toByteArray());
        }

        ByteArrayOutputStream pdf = new ByteArrayOutputStream();
        pdf.writeBytes(ascii("%PDF-1.4\n"));
        long[] offsets = new long[objects.size()];
        for (int i = 0; i < objects.size(); i++) {
            offsets[i] = pdf.size();
            pdf.writeBytes(ascii((i + 1) + " 0 obj\n"));
            pdf.writeBytes(objects.get(i));
            pdf.writeBytes(ascii("\nendobj\n"));
        }
        long xref = pdf.size();
        StringBuilder table = new StringBuilder("xref\n0 " + (objects.size() + 1) + "\n0000000000 65535 f \n");
        for (long offset : offsets) {
            table.append(String.format("%010d 00000 n \n", offset));
        }
        table.append("trailer\n<< /Size ").append(objects.size() + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(xref).append("\n%%EOF\n");
        pdf.writeBytes(ascii(table.toString()));
        return pdf.toByteArray();
    }

    private static byte[] content(List<String> lines) {
        ByteArrayOutputStream content = new ByteArrayOutputStream();
        content.writeBytes(ascii("BT\n/F1 10 Tf\n14 TL\n40 800 Td\n"));
        for (String line : lines) {
            content.writeBytes(ascii("("));
            content.writeBytes(escape(line).getBytes(WIN_ANSI));
            content.writeBytes(ascii(") Tj T*\n"));
        }
        content.writeBytes(ascii("ET"));
        return content.toByteArray();
    }

    private static String escape(String text) {
        return text.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)").replace("\r", " ").replace("\n", " ");
    }

    private static byte[] ascii(String text) {
        return text.getBytes(StandardCharsets.US_ASCII);
    }
}
