/*
 * Tests, without a report engine, that ReportResultIteratorTemplate hands each result of a
 * DefaultReport to its handler in order, that a failing handler surfaces as a
 * ResultProcessingException, and that the report exceptions build their French messages. Each test
 * builds its requests with request(), a dynamic proxy that answers only its ID, locale and
 * description, and fills results directly with result().
 */
package fr.quanenix.agriculture.ors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.Test;

import fr.quanenix.agriculture.ors.defaults.DefaultReport;

/**
 * Sans moteur : les resultats d'un rapport parcourus, et les textes localises des erreurs
 */
public class ReportResultIteratorTemplateTest {

    /** Requete minimale : son identifiant, sa langue et sa description */
    private static ReportRequest request(final String id) {
        return (ReportRequest) Proxy.newProxyInstance(ReportRequest.class.getClassLoader(),
                new Class[] { ReportRequest.class }, (proxy, method, args) -> {
                    // Only these three methods answer. Any other method returns null, so calling
                    // one that returns a primitive, such as a boolean getter, would throw a
                    // NullPointerException from the proxy.
                    switch (method.getName()) {
                    case "getRequestID":
                        return id;
                    case "getLocale":
                        // The expected messages below are French because the proxy returns this
                        // locale.
                        return Locale.FRENCH;
                    case "toString":
                        // The exceptions append this text after "Description de la requête : ",
                        // which is why the tests expect "requete R3" and "requete R4".
                        return "requete " + id;
                    default:
                        return null;
                    }
                });
    }

    private static ReportResult result(String name, String content) {
        ReportResult result = new ReportResult();
        result.name = name;
        // The content only needs to be some bytes; these tests never read it back.
        result.data = content.getBytes(StandardCharsets.UTF_8);
        return result;
    }

    @Test
    public void resultsAreWalkedInOrderAndTheReportVisited() throws Exception {
        DefaultReport report = new DefaultReport(request("R1"));
        report.add(result("bilan.csv", "a;b\n1;2\n"));
        report.add(result("bilan.pdf", "%PDF"));

        List<String> handled = new ArrayList<String>();
        // The handler records each result name, so the list shows the order the template walked
        // the results in: the order they were added.
        new ReportResultIteratorTemplate(result -> handled.add(result.name)).execute(report);
        assertEquals(List.of("bilan.csv", "bilan.pdf"), handled);

        List<IReport> visited = new ArrayList<IReport>();
        // The visitor is called with the report itself, which is why the first visited element
        // must be the same instance.
        report.accept(visited::add);
        assertSame(report, visited.get(0));
        // The correlation ID comes from the request ID that the proxy returns.
        assertEquals("R1", report.getRequestCorrelationID());
    }

    @Test
    public void failingResultGivesALocalizedProcessingError() {
        DefaultReport report = new DefaultReport(request("R2"));
        report.add(result("bilan.csv", "x"));
        try {
            // The handler's IllegalStateException must come back wrapped. Its message "disque
            // plein" appears after "Cause : ", and the wrapper keeps the ID of the request that
            // failed.
            new ReportResultIteratorTemplate(result -> {
                throw new IllegalStateException("disque plein");
            }).execute(report);
            fail();
        } catch (ResultProcessingException e) {
            assertTrue(e.getMessage(), e.getMessage().startsWith(
                    "Erreur lors du traitement du résultat du rapport : Erreur lors du traitement d’un fichier résultat"));
            assertTrue(e.getMessage(), e.getMessage().contains("Cause : disque plein"));
            assertEquals("R2", e.getOriginatingRequestID());
        }
    }

    @Test
    public void userExceptionsGiveTheirLocalizedText() {
        InvalidRequestException invalid = new InvalidRequestException("modele absent", request("R3"));
        assertEquals("Requête de rapport invalide : modele absent\nDescription de la requête : requete R3",
                invalid.getMessage());

        FatalReportingException fatal = new FatalReportingException("moteur arrete", new RuntimeException("OOM"),
                request("R4"));
        // The cause's message "OOM" is added as the technical detail, after the request
        // description.
        assertEquals("Erreur technique lors de la production du rapport : moteur arrete"
                + "\nDescription de la requête : requete R4\nDétail technique : OOM", fatal.getMessage());
    }

    @Test(expected = IllegalArgumentException.class)
    public void nullResultIsRefused() {
        // A null result is refused when it is added, not later when the results are walked.
        new DefaultReport(request("R5")).add(null);
    }

}
