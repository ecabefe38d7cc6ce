/*
 * Checks that a file path maps to a download format by taking its extension with FileHelper and
 * looking it up with ExtensionsHelper. Unknown or null extensions fall back to UnknownFormat,
 * which forces download as octet-stream. Formats compare by value, so freshly made instances work
 * as map keys.
 */
package fr.quanenix.agriculture.o2.io.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import fr.quanenix.agriculture.o2.io.Format;
import fr.quanenix.agriculture.o2.io.format.CsvFormat;
import fr.quanenix.agriculture.o2.io.format.PdfFormat;
import fr.quanenix.agriculture.o2.io.format.UnknownFormat;

/**
 * Format de telechargement d'un fichier d'apres son nom ou son extension
 */
public class ExtensionsHelperTest {

    /**
     * Chains extension extraction and format lookup, the same way a download decides its type.
     */
    private static Format formatOf(String path) {
        return ExtensionsHelper.getFormatForExtension(FileHelper.getExtension(path));
    }

    @Test
    public void formatsFromFileNames() {
        Format pdf = formatOf("/rapports/2026/bilan.pdf");
        assertEquals("pdf", pdf.getFileExtension());
        assertEquals("application/pdf", pdf.getMimeContentType());
        assertEquals(new CsvFormat(), formatOf("export.csv"));
        assertEquals("image/png", formatOf("carte.png").getMimeContentType());

        Format unknown = formatOf("notes.abc");
        assertEquals(new UnknownFormat(), unknown);
        assertEquals("application/octet-stream", unknown.getMimeContentType());
        assertTrue(unknown.isForceDownload());
        // A null extension gives UnknownFormat rather than an exception.
        assertEquals(new UnknownFormat(), ExtensionsHelper.getFormatForExtension(null));
    }

    @Test
    public void fileNameDirectoryAndExtension() {
        assertEquals("bilan.pdf", FileHelper.getFileName("/rapports/2026/bilan.pdf"));
        assertEquals("/rapports/2026", FileHelper.getFileDirectory("/rapports/2026/bilan.pdf"));
        // Only the last dot counts, so "archive.tar.gz" gives "gz", not "tar.gz".
        assertEquals("gz", FileHelper.getExtension("/tmp/archive.tar.gz"));
    }

    @Test
    public void formatsMadeAnewAreTheSameKey() {
        Map<Format, String> exporters = new HashMap<Format, String>();
        exporters.put(new PdfFormat(), "pdf exporter");
        // The format found by lookup is a different instance from the key, so this only works
        // because formats are equal by value.
        assertEquals("pdf exporter", exporters.get(ExtensionsHelper.getFormatForExtension("pdf")));
        // A CsvFormat is not equal to the PdfFormat key, so the lookup misses and returns null.
        assertEquals(null, exporters.get(new CsvFormat()));
    }

}
