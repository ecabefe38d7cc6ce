/*
 * Tests that reports from the catalogue reach the view or a WebDAV file, and that failures come
 * back as localized texts. One ReportsTestContext is built once for the class and supplies the
 * kernel, the session and the WebDAV root. The helpers set up each run in one of two ways:
 * processor builds a ReportProcessor directly from the kernel's ReportProcessorFactory, and
 * clickReportButton sends a report action through the navigation flow manager. The first test
 * checks CSV rows, PDF structure, file size and timings. The second checks each refusal message,
 * both from thrown ReportException and from the session messenger.
 */
package fr.quanenix.agriculture.orion.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import fr.quanenix.agriculture.o2.io.dav.DAVFileServiceFactory;
import fr.quanenix.agriculture.o2.io.data.CsvDataReader;
import fr.quanenix.agriculture.o2.io.format.CsvFormat;
import fr.quanenix.agriculture.o2.io.format.PdfFormat;
import fr.quanenix.agriculture.o2.io.format.XlsFormat;
import fr.quanenix.agriculture.orion.action.report.ParameterizableReportAction;
import fr.quanenix.agriculture.orion.context.ApplicationSession;
import fr.quanenix.agriculture.orion.controller.list.ListController;
import fr.quanenix.agriculture.orion.event.ControllerEvent;
import fr.quanenix.agriculture.orion.factory.ReportServiceFactory;
import fr.quanenix.agriculture.orion.factory.defaults.DefaultReportServiceFactory;
import fr.quanenix.agriculture.orion.metadata.report.DefaultMetadataELResolver;
import fr.quanenix.agriculture.orion.metadata.report.ReportsMetadata;
import fr.quanenix.agriculture.orion.persistence.hibernate.farm.Farm;
import fr.quanenix.agriculture.orion.persistence.hibernate.farm.Parcel;
import fr.quanenix.agriculture.orion.persistence.hibernate.farm.Person;
import fr.quanenix.agriculture.orion.query.Order;
import fr.quanenix.agriculture.orion.query.Query;
import fr.quanenix.agriculture.orion.report.datasource.ReportCollectionBeanDataSource;
import fr.quanenix.agriculture.orion.report.datasource.ReportResultSetDataSource;
import fr.quanenix.agriculture.orion.report.processor.DefaultReportResponseNotifier;
import fr.quanenix.agriculture.orion.report.processor.ReportProcessor;
import fr.quanenix.agriculture.orion.report.processor.ReportProcessorFactory;
import fr.quanenix.agriculture.orion.report.processor.ReportProcessorParameters;
import fr.quanenix.agriculture.orion.report.processor.ReportResponseNotifier;
import fr.quanenix.agriculture.orion.report.target.FileTarget;
import fr.quanenix.agriculture.orion.report.target.FileTargetResponder;
import fr.quanenix.agriculture.orion.report.target.MailTarget;
import fr.quanenix.agriculture.orion.report.target.ViewTargetResponder;
import fr.quanenix.agriculture.ors.perf.PerformanceInfo;
import fr.quanenix.agriculture.ors.reader.DefaultReportReader;
import fr.quanenix.agriculture.stubs.report.PlainReportServer;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Des rapports du catalogue produits par le moteur et le serveur remplaçants (stubs/), à partir d'une
 * source de données (les objets d'une liste par le fournisseur par défaut, un ResultSet, une collection d'objets),
 * en CSV et en PDF, vers la cible vue et vers un fichier du serveur WebDAV ; les résultats passent par ors
 * (DefaultReport, visiteur, temps mesurés) ; les erreurs reviennent en textes localisés.
 */
public class ReportGenerationTest {

    /**
     * Shared by both tests and built once; the session, kernel, seeded parcels and WebDAV server
     * all come from it.
     */
    private static ReportsTestContext reports;

    @BeforeClass
    public static void start() throws Exception {
        reports = new ReportsTestContext();
    }

    @AfterClass
    public static void stop() throws Exception {
        // Guards against start having thrown before the context was assigned, so teardown does not
        // add a NullPointerException.
        if (reports != null) {
            reports.stop();
        }
    }

    private static ApplicationSession session() {
        return reports.context.getApplicationSession();
    }

    private static ReportsMetadata catalogue() {
        // Looks up the catalogue through the metadata manager of the current session, so reports
        // are resolved by id as declared in the kernel configuration.
        return (ReportsMetadata) session().getMetadatasContext().getMetadatasManager().getMetadata(ReportsMetadata.class);
    }

    /** Le traitement d'un rapport du catalogue, par la fabrique du noyau ; son lecteur est rendu par handled. */
    private static ReportProcessor processor(String reportId, ReportDataSource dataSource, Object format,
            Object target, List<DefaultReportReader> handled) throws Exception {
        // Format and target are taken as Object and cast here, so callers can pass null to leave
        // the report's own defaults in place.
        ReportProcessorParameters parameters = new ReportProcessorParameters();
        parameters.setFormat((fr.quanenix.agriculture.o2.io.Format) format);
        parameters.setTarget((Target) target);
        ReportProcessor processor = ((ReportProcessorFactory) reports.context.getKernel()
                .getBean(ReportProcessorFactory.class.getName()))
                .createProcessor(catalogue().getReportMetadata(reportId), dataSource, parameters);
        // The handler appends each produced reader to the caller's list, so tests read results by
        // index in the order reports were processed.
        processor.addResponseHandler((report, reader) -> handled.add((DefaultReportReader) reader));
        return processor;
    }

    /** La liste des parcelles, chargée par une requête triée par référence. */
    private static ListController parcelsByReference() throws Exception {
        ListController list = (ListController) reports.context.getKernel().getBean("parcelListCtrl");
        // The list must be initialized before the query event, or it has no state to load the
        // results into.
        list.processControllerEvent(new ControllerEvent(list, "do initialize", null));
        Query query = new Query(Parcel.class);
        // Sorting by reference gives ZA-1, ZA-2, ZB-1 from the seeded parcels, which is the order
        // step 1 of the first test expects.
        query.addOrder(new Order("reference", true));
        list.processControllerEvent(new ControllerEvent(null, "do query", query));
        return list;
    }

    /** Le bouton de rapport de la liste, cliqué : l'action du noyau, traitée par le gestionnaire de navigation. */
    private static void clickReportButton(ListController list, String reportId, Class<?> format, Class<?> target)
            throws Exception {
        ParameterizableReportAction action = (ParameterizableReportAction) reports.context.getKernel()
                .getBean("reportAction");
        // The action is bound to the list and registered on it before processing, so it takes the
        // list's queried parcels as its default data.
        action.setController(list);
        list.addAction(action);
        action.setReportId(reportId);
        // A null class sends a null name, which leaves the format or target unset for the action;
        // step 1 passes a null target to get the view.
        action.setFormatClassName(format == null ? null : format.getName());
        action.setTargetClassName(target == null ? null : target.getName());
        session().getNavigationFlowManager().processAction(action);
    }

    private static String latin1(byte[] bytes) {
        // ISO-8859-1 maps each byte to exactly one char, so string indexes equal byte offsets,
        // which the startxref check relies on.
        return new String(bytes, StandardCharsets.ISO_8859_1);
    }

    /** Un PDF lisible : en-tête, fin, et table des renvois à l'adresse que donne startxref. */
    private static void assertPdf(byte[] pdf, String... lines) {
        String text = latin1(pdf);
        assertTrue(text, text.startsWith("%PDF-1.4\n") && text.endsWith("%%EOF\n"));
        // "startxref\n" is 10 characters long, so the substring runs from just after that keyword
        // up to the final newline before %%EOF. For example, a file ending
        // "startxref\n1234\n%%EOF\n" yields "1234".
        String startxref = text.substring(text.lastIndexOf("startxref\n") + 10, text.lastIndexOf("\n%%EOF"));
        // The xref table must start exactly at the byte offset given by startxref; in the example
        // above, text.startsWith("xref\n", 1234) must hold.
        assertTrue(text.startsWith("xref\n", Integer.parseInt(startxref)));
        for (String line : lines) {
            // Each expected line must appear as a PDF text-showing operand in the form "(text)
            // Tj".
            assertTrue(line, text.contains("(" + line + ") Tj"));
        }
    }

    @Test
    public void reportsFromTheCatalogueInCsvAndPdfToTheViewAndToAFile() throws Exception {
        // 1. bouton de la liste : données par défaut (les parcelles de la requête de la liste), format CSV, cible
        // par défaut (vue) ; le document est gardé dans la session sous la référence que porte la notification
        clickReportButton(parcelsByReference(), "liste-parcelles", CsvFormat.class, null);
        // Takes the first notification, whose tag is the session key under which
        // DefaultReportResponseNotifier stored the CSV report.
        String reference = (String) session().getNotificationManager().getAllNotifications().get(0).getTag();
        Map kept = DefaultReportResponseNotifier.getReport(session(), reference);
        DefaultReportReader view = (DefaultReportReader) kept.get(ReportResponseNotifier.REPORT_READER);
        // CSV output is reported with the spreadsheet MIME type, not text/csv.
        assertEquals("application/vnd.ms-excel", view.getMimeContentType());
        CsvDataReader csv = new CsvDataReader(
                new InputStreamReader(new ByteArrayInputStream(view.getDatas()), StandardCharsets.UTF_8));
        List<String> rows = new ArrayList<String>();
        for (Map row = csv.readNext(); row != null; row = csv.readNext()) {
            rows.add(row.get("reference") + "=" + row.get("area"));
        }
        // Rows follow the list's sort by reference, and the areas come from the seeded data.
        assertEquals(List.of("ZA-1=150", "ZA-2=80", "ZB-1=200"), rows);

        // 2. ResultSet (connexion du service de persistance de la session), PDF, vers un fichier du serveur WebDAV
        List<DefaultReportReader> handled = new ArrayList<DefaultReportReader>();
        // The statement and result set stay open for the whole try block, because process() at 164
        // reads from the result set.
        try (Statement statement = session().getDefaultPersistenceService().getConnection().createStatement();
                ResultSet resultSet = statement.executeQuery("select reference, area from parcel order by area")) {
            ReportResultSetDataSource dataSource = new ReportResultSetDataSource("parcelles", resultSet,
                    resultSet.getMetaData());
            // initialize is called before the source is handed to the processor.
            dataSource.initialize();
            processor("liste-parcelles", dataSource, new PdfFormat(), new FileTarget(), handled).process();
        }
        DefaultReportReader file = handled.get(0);
        // With a FileTarget, the reader id is the path on the file service, under rapports/ and
        // named after the data source "parcelles" with a .pdf extension.
        assertEquals("rapports/parcelles.pdf", file.getId());
        try (InputStream in = file.getFileService().readFile(file.getId())) {
            byte[] pdf = in.readAllBytes();
            // The SQL orders rows by area, so the expected order is 80, 150, 200: ZA-2, ZA-1, then
            // ZB-1.
            assertPdf(pdf, "Liste des parcelles", "reference | area", "ZA-2 | 80", "ZA-1 | 150", "ZB-1 | 200");
            assertEquals(pdf.length, file.getContentLength());
            // The same byte count must be found on disk under the WebDAV root, which shows the
            // document went through the Tomcat WebDAV servlet.
            assertEquals(pdf.length, Files.size(reports.davRoot.resolve("rapports/parcelles.pdf")));
        }

        // 3. collection d'objets (pas enregistrés), PDF, vers la vue ; les temps mesurés du rapport
        Farm source = new Farm("Source", new Person("Bob"));
        ReportCollectionBeanDataSource beans = new ReportCollectionBeanDataSource("fiche",
                List.of(source.addParcel("ZC-1", 42)));
        // With transient and rules omitted, the expected header at 185 lists only area, reference
        // and identifier.
        beans.getPropertiesToOmit().put("transient", Boolean.TRUE);
        beans.getPropertiesToOmit().put("rules", Boolean.TRUE);
        // With null format and target, the report's own defaults apply; the assertions that follow
        // expect PDF in the view.
        processor("fiche-parcelle", beans, null, null, handled).process();
        // Index 1 because step 2 already added the file reader at index 0.
        DefaultReportReader pdfView = handled.get(1);
        assertEquals("application/pdf", pdfView.getMimeContentType());
        assertTrue(pdfView.getId().endsWith(".pdf") && pdfView.isReady());
        // The identifier cell is empty because the parcel was never saved.
        assertPdf(pdfView.getDatas(), "Fiche parcelle", "area | reference | identifier", "42 | ZC-1 | ");
        PerformanceInfo times = pdfView.getPerformanceInfo();
        // The 50 ms delay is divided by 1000 to give 0.05, so this compares the execution time in
        // seconds. It can only pass if the delay added by SlowPlainReportServer is counted.
        assertTrue(times.toString(), times.getExecutionTime() >= SlowPlainReportServer.DELAY_MILLIS / 1000f);
        assertTrue(times.toString(), times.getTotalProcessingTime() >= times.getExecutionTime()
                && times.getQueuingTime() >= 0);
    }

    @Test
    public void refusalsComeBackAsLocalizedTexts() throws Exception {
        // Collects readers only to satisfy the processor helper; no report in this test is
        // expected to reach a handler.
        List<DefaultReportReader> handled = new ArrayList<DefaultReportReader>();
        Collection<Parcel> parcels = List.of(new Farm("Source", new Person("Bob")).addParcel("ZC-1", 42));

        // format ou cible que le rapport ne propose pas
        ReportException format = assertThrows(ReportException.class, () -> processor("liste-parcelles",
                new ReportCollectionBeanDataSource("p", parcels), new XlsFormat(), null, handled));
        assertTrue(format.getMessage(), format.getMessage()
                .startsWith("Aucun moteur du rapport ne prend en charge le format demandé (format : "));
        // A FileTarget is rejected for fiche-parcelle at creation time, and the message contains
        // the target's resolved label.
        ReportException target = assertThrows(ReportException.class, () -> processor("fiche-parcelle",
                new ReportCollectionBeanDataSource("p", parcels), null, new FileTarget(), handled));
        assertEquals("Cette cible n’est pas proposée pour le rapport : Enregistrement dans un fichier (fiche-parcelle)",
                target.getMessage());

        // pas de données
        ReportException empty = assertThrows(ReportException.class, () -> processor("fiche-parcelle",
                new ReportCollectionBeanDataSource("p", Collections.emptyList()), null, null, handled).process());
        assertEquals("La source de données du rapport ne contient aucune donnée.", empty.getMessage());

        // cible proposée par le catalogue mais pas par le moteur : le message arrive à l'utilisateur
        session().getMessenger().clear();
        // The target is given, but the format is left null.
        clickReportButton(parcelsByReference(), "liste-parcelles", null, MailTarget.class);
        assertEquals("Cette cible de rapport n’est pas prise en charge par le moteur de rapport.",
                session().getMessenger().getInternalMessages().get(0).getText());

        // requête refusée par le serveur (pas de document) ; fichier impossible à écrire (serveur WebDAV absent)
        Report report = new Report("essai");
        report.setFormat(new CsvFormat());
        ReportServiceFactory serviceFactory = (ReportServiceFactory) reports.context.getKernel()
                .getBean(ReportServiceFactory.class.getName());
        // Launches with null data, which the server refuses because there is no document; the
        // assertion shows the request description being appended.
        ReportException refused = assertThrows(ReportException.class, () -> serviceFactory.createReportService()
                .launchReport(report, null, Locale.FRENCH, null, new ViewTargetResponder()));
        assertTrue(refused.getMessage(), refused.getMessage().startsWith(
                "Requête de rapport invalide : document ou format absent\nDescription de la requête : requête "));
        DefaultReportServiceFactory noDav = new DefaultReportServiceFactory();
        noDav.setRequestProcessorFactory(new PlainReportServer());
        DAVFileServiceFactory closedPort = new DAVFileServiceFactory();
        closedPort.setUrl("http://127.0.0.1:9/dav");
        closedPort.setUserName("orion");
        closedPort.setUserPassword("orion");
        noDav.setFileServiceFactory(closedPort);
        ReportException unwritten = assertThrows(ReportException.class, () -> noDav.createReportService()
                .launchReport(report, "a,b".getBytes(), Locale.FRENCH, null, new FileTargetResponder()));
        assertTrue(unwritten.getMessage(), unwritten.getMessage().startsWith("Erreur lors du traitement du résultat "
                + "du rapport : Erreur lors du traitement d’un fichier résultat du rapport."));

        // le catalogue chargé par le gestionnaire de métadonnées résout les expressions EL de ses attributs
        assertEquals("Liste des parcelles", catalogue().getReportMetadata("liste-parcelles").getLabel());
        // Resolves the same message key whose text appears in the target refusal at 204.
        assertEquals("Enregistrement dans un fichier",
                new DefaultMetadataELResolver().resolve("#{messages['report.target.FileTarget.name']}"));
    }
}
