package fr.quanenix.agriculture.orion.report;

import fr.quanenix.agriculture.o2.io.ReportReader;
import fr.quanenix.agriculture.orion.i18n.Messages;
import fr.quanenix.agriculture.ors.AbstractUserException;
import fr.quanenix.agriculture.ors.ClientResponder;
import fr.quanenix.agriculture.ors.ReportRequest;
import fr.quanenix.agriculture.ors.RequestProcessorFactory;
import fr.quanenix.agriculture.ors.ResultProcessingException;
import fr.quanenix.agriculture.ors.defaults.DefaultReportRequest;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Service de rapports : client du serveur de rapports.
 * <p>
 * {@link #launchReport} envoie au serveur (la {@link RequestProcessorFactory} du service) une requête portant le
 * modèle du rapport, son format de sortie, la langue, la compression, les ressources et les paramètres du moteur ;
 * le serveur rend un rapport ({@code ors.IReport}) que le répondeur de la cible traite ({@link ClientResponder#respond()}).
 * Une erreur du serveur ou du traitement des résultats devient une {@link ReportException} portant son texte localisé.
 * <p>
 * Propriétés : {@value #CLIENT_ID} (identifiant du client auprès du serveur, "orion" par défaut), {@value #ENCODING}
 * (UTF-8 par défaut).
 */
public class DefaultReportService implements ReportService {

    /** Propriété : identifiant du client auprès du serveur de rapports. */
    public static final String CLIENT_ID = "clientID";

    /** Propriété : encodage des documents texte. */
    public static final String ENCODING = "encoding";

    private static final Logger LOGGER = LoggerFactory.getLogger(DefaultReportService.class);

    private final Properties properties;

    private final RequestProcessorFactory requestProcessorFactory;

    private final Map fileServiceParameters;

    /**
     * @param properties les propriétés du service
     * @param requestProcessorFactory le serveur de rapports
     * @param fileServiceParameters où le serveur et les cibles déposent les documents (null : nulle part)
     */
    public DefaultReportService(Properties properties, RequestProcessorFactory requestProcessorFactory,
            Map fileServiceParameters) {
        // A null Properties becomes an empty set. The defaults "orion" and "UTF-8" then apply, and
        // getProperties never returns null.
        this.properties = properties == null ? new Properties() : properties;
        this.requestProcessorFactory = requestProcessorFactory;
        this.fileServiceParameters = fileServiceParameters;
    }

    @Override
    public ReportReader launchReport(Report currentReport, byte[] reportModel, Locale locale, Map parameters,
            ClientResponder responder) throws ReportException {
        // Checked first, so a service built without a server fails with a localized
        // ReportException before any request is built.
        if (requestProcessorFactory == null) {
            throw new ReportException(Messages.getMessage("report.DefaultReportService.noServer"));
        }
        DefaultReportRequest request = new DefaultReportRequest();
        // Each launch gets a fresh random request ID, even for the same report.
        request.setRequestID(UUID.randomUUID().toString());
        request.setClientID(properties.getProperty(CLIENT_ID, "orion"));
        request.setEncoding(properties.getProperty(ENCODING, "UTF-8"));
        request.setOutputFormat(currentReport.getFormat());
        request.setData(reportModel);
        request.setLocale(locale);
        request.setZipCompressedReport(currentReport.isZipCompressed());
        request.setResources(currentReport.getResources());
        if (parameters != null) {
            // The map is copied, so later changes to the caller's map do not reach the request.
            // The model name is read from the same map and passed as text, or as null when the key
            // is absent.
            request.setParameters(new HashMap(parameters));
            Object modelName = parameters.get("modelName");
            request.setModelName(modelName == null ? null : modelName.toString());
        }
        if (fileServiceParameters != null) {
            request.setFileServiceParameters(new HashMap(fileServiceParameters));
        }
        request.setRequestProcessorFactory(requestProcessorFactory);
        // The responder is registered before submit(). respond() is only called after submit()
        // returns.
        request.accept(responder);
        LOGGER.debug("Rapport {} : {}", currentReport.getName(), request);

        request.submit();
        // A failure while the responder processes results is rethrown with the same message, and
        // the original is kept as the cause.
        try {
            responder.respond();
        } catch (ResultProcessingException e) {
            throw new ReportException(e.getMessage(), e);
        }
        // The status is read only after the responder has run, so respond() runs even for a
        // request the server failed.
        if (request.getStatus() != ReportRequest.SUCCESS_STATUS) {
            AbstractUserException error = request.getUserException();
            throw new ReportException(error.getMessage(), error);
        }
        return request.getReportReader();
    }

    @Override
    public Properties getProperties() {
        return properties;
    }
}
