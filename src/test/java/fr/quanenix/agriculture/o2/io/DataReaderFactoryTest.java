/*
 * Checks that DataReaderFactory picks its reader from the file extension: comma-separated for
 * .csv, tab-separated for .txt, and null for any other extension. Each reader returns rows as maps
 * keyed by the header line, reports the last row, and then yields null.
 */
package fr.quanenix.agriculture.o2.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Lecture d'un fichier CSV ou separe par des tabulations en lignes indexees par l'entete
 */
public class DataReaderFactoryTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Writes the content as UTF-8 to a new file in the temporary folder, which JUnit removes after
     * each test, and returns the file's path.
     */
    private String write(String name, String content) throws Exception {
        File file = folder.newFile(name);
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
        return file.getPath();
    }

    @Test
    public void readsCsvRowsKeyedByHeader() throws Exception {
        // The quoted field holds a comma, so the reader must honour quotes: the row has three
        // values, not four. Numbers stay strings.
        String path = write("parcelles.csv", "code,nom,surface\nP1,\"Champ, haut\",12.5\nP2,Pre bas,3\n");
        DataReader reader = new DataReaderFactory().createDataReader(path);

        Map first = reader.readNext();
        assertEquals("P1", first.get("code"));
        assertEquals("Champ, haut", first.get("nom"));
        assertEquals("12.5", first.get("surface"));
        assertFalse(reader.isLast());

        Map second = reader.readNext();
        assertEquals("Pre bas", second.get("nom"));
        // isLast becomes true as soon as the final row has been read, before the null that
        // follows.
        assertTrue(reader.isLast());
        assertNull(reader.readNext());
    }

    @Test
    public void readsTabSeparatedFilesAndIgnoresOtherExtensions() throws Exception {
        String path = write("export.txt", "code\tnom\nP1\tChamp, haut\n");
        DataReader reader = new DataReaderFactory().createDataReader(path);
        Map row = reader.readNext();
        assertEquals("Champ, haut", row.get("nom"));
        assertEquals("P1", row.get("code"));
        assertTrue(reader.isLast());

        assertNull(new DataReaderFactory().createDataReader(write("image.png", "x")));
    }

    @Test
    public void shortRowKeepsOnlyItsColumns() throws Exception {
        // The header has three columns but the row only two, so the map gets a and b, and no c key
        // at all.
        DataReader reader = new DataReaderFactory().createDataReader(write("court.csv", "a,b,c\n1,2\n"));
        Map row = reader.readNext();
        assertEquals("2", row.get("b"));
        assertFalse(row.containsKey("c"));
    }

}
