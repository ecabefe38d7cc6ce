package fr.quanenix.agriculture.ors.defaults;

import fr.quanenix.agriculture.o2.io.FileService;
import fr.quanenix.agriculture.o2.io.FileServiceFactory;
import fr.quanenix.agriculture.o2.io.Format;
import fr.quanenix.agriculture.o2.io.ReportReader;
import fr.quanenix.agriculture.o2.io.dav.DAVFileServiceFactory;
import fr.quanenix.agriculture.ors.AbstractUserException;
import fr.quanenix.agriculture.ors.ClientResponder;
import fr.quanenix.agriculture.ors.FatalReportingException;
import fr.quanenix.agriculture.ors.IReport;
import fr.quanenix.agriculture.ors.InvalidRequestException;
import fr.quanenix.agriculture.ors.ReportRequest;
import fr.quanenix.agriculture.ors.ReportRequestProcessor;
import fr.quanenix.agriculture.ors.RequestProcessorFactory;
import fr.quanenix.agriculture.ors.RequestStatusHandler;
import fr.quanenix.agriculture.ors.perf.PerformanceInfo;
import fr.quanenix.agriculture.ors.reader.DefaultReportReader;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Requête de rapport envoyée au serveur de rapports.
 * <p>
 * {@link #submit()} la remet au serveur, joint par la {@link RequestProcessorFactory} donnée à la requête : le
 * processeur qu'elle choisit produit le rapport ({@link IReport}), que la requête passe à son {@link ClientResponder}
 * avec les temps mesurés ({@link PerformanceInfo} : envoi, prise en charge, réponse). Une requête refusée par le
 * serveur ({@link InvalidRequestException}) ou en échec ({@link FatalReportingException}) est passée de même au
 * répondeur ; elle est gardée ({@link #getUserException()}) et le statut de la requête le dit.
 * <p>
 * Les paramètres du service de fichiers ({@link #getFileServiceParameters()}) disent où les résultats sont déposés :
 * la clé {@value #FILE_SERVICE_FACTORY} nomme la classe de la {@link FileServiceFactory} (par défaut
 * {@link DAVFileServiceFactory}), la clé {@value #FILE_SERVICE_FOLDER} le dossier ; les autres clés sont celles de la
 * fabrique (url, userName, userPassword).
 */
public class DefaultReportRequest implements ReportRequest {

    private static final long serialVersionUID = 1L;

    /** Paramètre du service de fichiers : classe de la fabrique. */
    public static final String FILE_SERVICE_FACTORY = "factory";

    /** Paramètre du service de fichiers : dossier des documents produits. */
    public static final String FILE_SERVICE_FOLDER = "folder";

    private static final Log LOG = LogFactory.getLog(DefaultReportRequest.class);

    private String requestID;
    private String clientID;
    /**
     * Success until submit or setStatus says otherwise.
     */
    private int status = SUCCESS_STATUS;
    /**
     * Not serialized. After deserialization the handler is null and setStatus notifies no one.
     */
    private transient RequestStatusHandler statusHandler;
    private ClientResponder clientResponder;
    private Format outputFormat;
    private byte[] data;
    private long timeStamp;
    private boolean redelivered;
    private boolean zipCompressedReport;
    private String modelName;
    private Map fileServiceParameters;
    private List resources;
    private Locale locale;
    private String encoding;
    private String jmsFilter;
    private Map parameters;
    /**
     * Not serialized. It must be set again after deserialization, or submit throws
     * IllegalStateException.
     */
    private transient RequestProcessorFactory requestProcessorFactory;
    /**
     * Not serialized. getReportReader rebuilds it on first call.
     */
    private transient DefaultReportReader reportReader;
    private AbstractUserException userException;

    @Override
    public void setStatus(int status) throws IllegalArgumentException {
        // Only the three known statuses are accepted. Others are rejected before any state
        // changes.
        if (status != SUCCESS_STATUS && status != INTERNAL_ERROR_STATUS && status != CLIENT_ERROR_STATUS) {
            throw new IllegalArgumentException("statut de requête inconnu : " + status);
        }
        this.status = status;
        // The handler is notified on every call, even when the status is unchanged.
        if (statusHandler != null) {
            if (status == SUCCESS_STATUS) {
                statusHandler.onSuccess();
            } else if (status == INTERNAL_ERROR_STATUS) {
                statusHandler.onInternalError();
            } else {
                statusHandler.onClientError();
            }
        }
    }

    @Override
    public int getStatus() {
        return status;
    }

    @Override
    public void setStatusHandler(RequestStatusHandler handler) {
        this.statusHandler = handler;
    }

    @Override
    public ClientResponder getClientResponder() {
        return clientResponder;
    }

    @Override
    public void accept(ClientResponder clientResponder) {
        this.clientResponder = clientResponder;
    }

    /**
     * @param requestProcessorFactory le serveur de rapports auquel {@link #submit()} remet la requête
     */
    public void setRequestProcessorFactory(RequestProcessorFactory requestProcessorFactory) {
        this.requestProcessorFactory = requestProcessorFactory;
    }

    /**
     * Remet la requête au serveur et passe son rapport, ou son erreur, au répondeur. Les temps d'envoi, de prise en
     * charge et de réponse sont mesurés ici et donnés au rapport.
     */
    @Override
    public void submit() {
        // Both are checked before any timing starts.
        if (requestProcessorFactory == null || clientResponder == null) {
            throw new IllegalStateException("requête " + requestID + " sans serveur ou sans répondeur");
        }
        PerformanceInfo performanceInfo = new PerformanceInfo();
        // The send time overwrites any value given earlier through setTimeStamp.
        timeStamp = System.currentTimeMillis();
        performanceInfo.setSentTimeMillis(timeStamp);
        try {
            ReportRequestProcessor processor = requestProcessorFactory.getProcessor(this);
            // "Received" is taken after the processor lookup, and "responded" after process
            // returns.
            performanceInfo.setReceivedTimeMillis(System.currentTimeMillis());
            IReport report = processor.process(this);
            performanceInfo.setRespondedTimeMillis(System.currentTimeMillis());
            report.setPerformanceInfo(performanceInfo);
            LOG.debug(report);
            LOG.debug(performanceInfo);
            clientResponder.accept(report);
            // The status is set only after the responder accepts the report. If accept throws a
            // RuntimeException, the catch below sends an error too, so the responder can get both.
            setStatus(SUCCESS_STATUS);
        } catch (InvalidRequestException e) {
            // A refused request becomes a client error. Any other runtime failure is wrapped as an
            // internal error.
            refused(e, CLIENT_ERROR_STATUS);
        } catch (RuntimeException e) {
            // String.valueOf turns a null message into "null".
            refused(new FatalReportingException(String.valueOf(e.getMessage()), e, this), INTERNAL_ERROR_STATUS);
        }
    }

    /**
     * Order matters: the exception is stored and given to the responder before setStatus, so the
     * status handler already sees getUserException set.
     */
    private void refused(AbstractUserException exception, int errorStatus) {
        LOG.error(exception.getMessage(), exception.getCause());
        userException = exception;
        clientResponder.accept(exception);
        setStatus(errorStatus);
    }

    /**
     * @return l'erreur rendue par le serveur, null si la requête a abouti
     */
    public AbstractUserException getUserException() {
        return userException;
    }

    /**
     * @return le lecteur du document produit : le répondeur le remplit (contenu, type, taille, prêt), ou dit où le
     *         document est déposé (identifiant = chemin dans le service de fichiers)
     */
    @Override
    public synchronized ReportReader getReportReader() {
        // Built once per instance. Later changes to outputFormat or the file service parameters do
        // not affect an existing reader.
        if (reportReader == null) {
            reportReader = new DefaultReportReader();
            reportReader.setId(requestID);
            if (outputFormat != null) {
                reportReader.setMimeContentType(outputFormat.getMimeContentType());
            }
            // A file service is attached only when a "url" parameter is present.
            if (fileServiceParameters != null && fileServiceParameters.get("url") != null) {
                reportReader.setFileService(createFileService());
            }
        }
        return reportReader;
    }

    /**
     * @return un service de fichiers (non connecté) créé d'après les paramètres du service de fichiers
     */
    public FileService createFileService() {
        // Null parameters give an empty map and the default DAV factory. A named factory class
        // needs a no-arg constructor. A class that is not a FileServiceFactory throws
        // ClassCastException, not the wrapped error.
        Map parameters = fileServiceParameters == null ? new HashMap() : fileServiceParameters;
        Object factoryClass = parameters.get(FILE_SERVICE_FACTORY);
        try {
            FileServiceFactory factory = factoryClass == null ? new DAVFileServiceFactory()
                    : (FileServiceFactory) Class.forName(factoryClass.toString()).getDeclaredConstructor().newInstance();
            return factory.createFileService(parameters);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("fabrique de service de fichiers invalide : " + factoryClass, e);
        }
    }

    @Override
    public Format getOutputFormat() {
        return outputFormat;
    }

    @Override
    public void setOutputFormat(Format outputFormat) {
        this.outputFormat = outputFormat;
    }

    @Override
    public String getRequestID() {
        return requestID;
    }

    @Override
    public void setRequestID(String requestID) {
        this.requestID = requestID;
    }

    /**
     * @return le document à traiter par le serveur (le modèle rempli des données du rapport)
     */
    public byte[] getData() {
        return data;
    }

    @Override
    public void setData(byte[] data) {
        this.data = data;
    }

    @Override
    public String getClientID() {
        return clientID;
    }

    @Override
    public void setClientID(String clientID) {
        this.clientID = clientID;
    }

    @Override
    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    @Override
    public long getTimeStamp() {
        return timeStamp;
    }

    @Override
    public boolean isRedelivered() {
        return redelivered;
    }

    @Override
    public void setRedelivered(boolean redelivered) {
        this.redelivered = redelivered;
    }

    @Override
    public void setZipCompressedReport(boolean zipCompressedReport) {
        this.zipCompressedReport = zipCompressedReport;
    }

    @Override
    public boolean getZipCompressedReport() {
        return zipCompressedReport;
    }

    @Override
    public void setModelName(String modelName) {
        this.modelName = modelName;
    }

    @Override
    public String getModelName() {
        return modelName;
    }

    @Override
    public void setFileServiceParameters(Map map) {
        this.fileServiceParameters = map;
    }

    @Override
    public Map getFileServiceParameters() {
        return fileServiceParameters;
    }

    @Override
    public void setResources(List resources) {
        this.resources = resources;
    }

    @Override
    public List getResources() {
        return resources;
    }

    @Override
    public Locale getLocale() {
        return locale;
    }

    @Override
    public void setLocale(Locale locale) {
        this.locale = locale;
    }

    @Override
    public String getEncoding() {
        return encoding;
    }

    @Override
    public void setEncoding(String encoding) {
        this.encoding = encoding;
    }

    @Override
    public void setJmsFilter(String jmsFilter) {
        this.jmsFilter = jmsFilter;
    }

    @Override
    public String getJmsFilter() {
        return jmsFilter;
    }

    /**
     * @return les paramètres du moteur (nom du modèle...) transmis au serveur
     */
    public Map getParameters() {
        return parameters;
    }

    public void setParameters(Map parameters) {
        this.parameters = parameters;
    }

    @Override
    public String toString() {
        // A null outputFormat prints as "null".
        return "requête " + requestID + " (client " + clientID + ", format "
                + (outputFormat == null ? null : outputFormat.getFileExtension()) + ", modèle " + modelName + ")";
    }
}
