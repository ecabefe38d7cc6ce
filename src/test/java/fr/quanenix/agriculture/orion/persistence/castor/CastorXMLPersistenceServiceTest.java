package fr.quanenix.agriculture.orion.persistence.castor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.exolab.castor.xml.MarshalException;
import org.junit.Rule;
import org.junit.Test;
import org.junit.function.ThrowingRunnable;
import org.junit.rules.TemporaryFolder;

import fr.quanenix.agriculture.o2.io.format.CsvFormat;
import fr.quanenix.agriculture.o2.io.format.PdfFormat;
import fr.quanenix.agriculture.orion.factory.defaults.CastorXMLPersistenceServiceFactory;
import fr.quanenix.agriculture.orion.metadata.MetadataException;
import fr.quanenix.agriculture.orion.metadata.report.DefaultMetadataELResolver;
import fr.quanenix.agriculture.orion.metadata.report.ReportMetadata;
import fr.quanenix.agriculture.orion.metadata.report.ReportsMetadata;
import fr.quanenix.agriculture.orion.persistence.PersistenceService;

/**
 * Catalogue des rapports charge depuis le XML, puis choix du moteur, du format, de la cible,
 * du libelle et du nom de fichier d'un rapport
 */
public class CastorXMLPersistenceServiceTest {

    /**
     * The classpath folder that holds the mapping and the shipped catalogue.
     */
    private static final String FOLDER = "fr/quanenix/agriculture/orion/metadata/report/";

    @Rule
    public TemporaryFolder classpathFolder = new TemporaryFolder();

    /** Le catalogue tel que le programme le charge : fabrique configuree, service demarre */
    private static ReportsMetadata load(String metadatasFile) throws Exception {
        // Same steps as the program: set the mapping, the catalogue file and the root class, then
        // configure, then create and start the service.
        CastorXMLPersistenceServiceFactory factory = new CastorXMLPersistenceServiceFactory();
        factory.setConfigurationFile(FOLDER + "reports-mapping.xml");
        factory.setMetadatasFile(metadatasFile);
        factory.setRootClassname(ReportsMetadata.class.getName());
        factory.configure();
        PersistenceService service = factory.createPersistenceService();
        service.start();
        // With a null identifier, load returns the root of the catalogue.
        return (ReportsMetadata) service.load(ReportsMetadata.class, null);
    }

    /** Charge un catalogue ecrit dans un dossier ajoute au classpath */
    private ReportsMetadata load(String name, String xml) throws Exception {
        // The file goes into a temporary folder. A class loader chained to the current one makes
        // that folder visible, so the factory finds the name as a resource.
        Files.writeString(classpathFolder.getRoot().toPath().resolve(name), xml);
        ClassLoader previous = Thread.currentThread().getContextClassLoader();
        Thread.currentThread().setContextClassLoader(
                new URLClassLoader(new URL[] {classpathFolder.getRoot().toURI().toURL()}, previous));
        try {
            return load(name);
        } finally {
            // The previous loader is restored in finally, so a failed load does not leave the
            // temporary folder on the thread for later tests.
            Thread.currentThread().setContextClassLoader(previous);
        }
    }

    /** L'erreur nomme l'entree fautive, avec un texte du bundle (pas de ???cle???) */
    private static void assertRefused(String id, ThrowingRunnable lookup) {
        MetadataException e = assertThrows(MetadataException.class, lookup);
        // "???" surrounds a key that is missing from the bundle, so the message must name the
        // entry and contain no such marker.
        assertTrue(e.getMessage(), e.getMessage().contains(id) && !e.getMessage().contains("???"));
    }

    @Test
    public void reportChoicesFromTheShippedCatalogue() throws Exception {
        ReportsMetadata reports = load(FOLDER + "reports-metadata.xml");
        ReportMetadata liste = reports.getReportMetadata("liste-parcelles");

        assertEquals("fr.quanenix.agriculture.stubs.report.PlainEngine", liste.getDefaultEngine().getType());
        assertEquals(new PdfFormat(), liste.getDefaultFormat().getFormat());
        // The ArrayList copy makes the comparison list to list, so the order matters: PDF, then
        // CSV.
        assertEquals(Arrays.asList(new PdfFormat(), new CsvFormat()), new ArrayList(liste.getAvailableFormats()));
        assertEquals("fr.quanenix.agriculture.orion.report.target.ViewTarget", liste.getDefaultTarget().getType());

        // le resolveur que le gestionnaire de metadonnees donne au catalogue (texte sans expression : tel quel)
        liste.setMetadataELResolver(new DefaultMetadataELResolver());
        assertEquals("Liste des parcelles", liste.getLabel());
        assertEquals("parcelles", liste.getOutputFilename());
        assertEquals("rapports/liste-parcelles", liste.getModelName());

        // le contexte "parcelles" herite des rapports de son parent "exploitation", places avant les siens
        List<String> ids = new ArrayList<String>();
        for (Object report : reports.getInheritedReportMetadatas("parcelles")) {
            ids.add(((ReportMetadata) report).getId());
        }
        assertEquals(Arrays.asList("bilan-exploitation", "liste-parcelles", "fiche-parcelle"), ids);
    }

    @Test
    public void unknownOrDuplicateIdsAreRefused() throws Exception {
        ReportsMetadata reports = load(FOLDER + "reports-metadata.xml");
        assertRefused("inconnu", () -> reports.getReportMetadata("inconnu"));
        assertRefused("inconnu", () -> reports.getInheritedReportMetadatas("inconnu"));

        // Two themes declare the same report id. Loading accepts this, and only the lookup by that
        // id is refused.
        ReportsMetadata duplicateReport = load("rapport-en-double.xml", "<reports>"
                + "<theme id='a'><report id='fiche'/></theme>"
                + "<theme id='b'><report id='fiche'/></theme>"
                + "</reports>");
        assertRefused("fiche", () -> duplicateReport.getReportMetadata("fiche"));

        // un identifiant de contexte est un ID XML : un contexte en double fait echouer le chargement
        assertThrows(MarshalException.class, () -> load("contexte-en-double.xml",
                "<reports><context id='parcelles'/><context id='parcelles'/></reports>"));
    }

}
