/*
 * REMPLACE le serveur de rapports derrière ReportService.launchReport d'Orion (le serveur « ors » asynchrone qui
 * fait du document envoyé par le moteur les fichiers résultats du format demandé, par exemple par une suite
 * bureautique, et joue les macros du modèle), absent d'Orion. Nommé par le bean du noyau
 * fr.quanenix.agriculture.orion.factory.ReportServiceFactory (propriété requestProcessorFactory). Il répond dans le
 * même fil : le document de la requête est l'unique fichier résultat, nommé <identifiant de la requête>.<extension
 * du format>, compressé en ZIP si la requête le demande ; une requête sans document ou sans format est refusée
 * (InvalidRequestException).
 */
package fr.quanenix.agriculture.stubs.report;

import fr.quanenix.agriculture.ors.IReport;
import fr.quanenix.agriculture.ors.InvalidRequestException;
import fr.quanenix.agriculture.ors.ReportRequest;
import fr.quanenix.agriculture.ors.ReportRequestProcessor;
import fr.quanenix.agriculture.ors.ReportResult;
import fr.quanenix.agriculture.ors.RequestProcessorFactory;
import fr.quanenix.agriculture.ors.defaults.DefaultReport;
import fr.quanenix.agriculture.ors.defaults.DefaultReportRequest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Serveur de rapports de remplacement.
 */
public class PlainReportServer implements RequestProcessorFactory, ReportRequestProcessor {

    @Override
    public ReportRequestProcessor getProcessor(ReportRequest request) {
        return this;
    }

    @Override
    public void flushProcessorsCache() {
    }

    @Override
    public void init() {
    }

    @Override
    public void destroy() {
    }

    @Override
    public IReport process(ReportRequest request) throws InvalidRequestException {
        byte[] document = request instanceof DefaultReportRequest ? ((DefaultReportRequest) request).getData() : null;
        if (document == null || request.getOutputFormat() == null) {
            throw new InvalidRequestException("document ou format absent", request);
        }
        ReportResult result = new ReportResult();
        result.name = request.getRequestID() + "." + request.getOutputFormat().getFileExtension();
        result.data = document;
        if (request.getZipCompressedReport()) {
            ByteArrayOutputStream zip = new ByteArrayOutputStream();
            try (ZipOutputStream out = new ZipOutputStream(zip)) {
                out.putNextEntry(new ZipEntry(result.name));
                out.write(document);
                out.closeEntry();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            result.name = request.getRequestID() + ".zip";
            result.data = zip.toByteArray();
        }
        DefaultReport report = new DefaultReport(request);
        report.add(result);
        return report;
    }
}
