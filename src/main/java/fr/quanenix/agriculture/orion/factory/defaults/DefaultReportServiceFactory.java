package fr.quanenix.agriculture.orion.factory.defaults;

import fr.quanenix.agriculture.o2.io.FileServiceFactory;
import fr.quanenix.agriculture.orion.factory.ReportServiceFactory;
import fr.quanenix.agriculture.orion.report.DefaultReportService;
import fr.quanenix.agriculture.orion.report.ReportService;
import fr.quanenix.agriculture.ors.RequestProcessorFactory;
import fr.quanenix.agriculture.ors.defaults.DefaultReportRequest;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Fabrique des services de rapports ({@link DefaultReportService}), bean du noyau nommé
 * {@code fr.quanenix.agriculture.orion.factory.ReportServiceFactory}.
 * <ul>
 * <li>{@code requestProcessorFactory} : le serveur de rapports auquel les requêtes sont remises ;</li>
 * <li>{@code fileServiceFactory} : le service de fichiers où les documents sont déposés (cible fichier), avec
 * {@code fileFolder}, le dossier des documents ({@value #DEFAULT_FOLDER} par défaut) ;</li>
 * <li>{@code properties} : les propriétés du service (clientID, encoding).</li>
 * </ul>
 */
public class DefaultReportServiceFactory implements ReportServiceFactory {

    /** Dossier par défaut des documents déposés dans le service de fichiers. */
    public static final String DEFAULT_FOLDER = "reports";

    /**
     * Default name under which the kernel bean is looked up.
     */
    private String name = ReportServiceFactory.class.getName();

    private Properties properties = new Properties();

    private RequestProcessorFactory requestProcessorFactory;

    private FileServiceFactory fileServiceFactory;

    private String fileFolder = DEFAULT_FOLDER;

    @Override
    public ReportService createReportService() {
        // Each service gets its own parameter map, built afresh by getFileServiceParameters on
        // every call.
        return new DefaultReportService(properties, requestProcessorFactory, getFileServiceParameters());
    }

    /**
     * @return les paramètres du service de fichiers donnés aux requêtes (ceux de la fabrique, sa classe et le
     *         dossier), null sans service de fichiers
     */
    public Map getFileServiceParameters() {
        // No file service factory means null parameters, so the service gets no file target.
        if (fileServiceFactory == null) {
            return null;
        }
        // Starts from a copy of the file service factory's parameters; the two entries below
        // override any keys of the same name.
        Map parameters = new HashMap(fileServiceFactory.getFileServiceParameters());
        // The factory's class name, so the report request can create its own file service factory
        // from these parameters.
        parameters.put(DefaultReportRequest.FILE_SERVICE_FACTORY, fileServiceFactory.getClass().getName());
        parameters.put(DefaultReportRequest.FILE_SERVICE_FOLDER, fileFolder);
        return parameters;
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public Properties getProperties() {
        return properties;
    }

    public void setProperties(Properties properties) {
        // Null gives an empty set, so getProperties never returns null.
        this.properties = properties == null ? new Properties() : properties;
    }

    public RequestProcessorFactory getRequestProcessorFactory() {
        return requestProcessorFactory;
    }

    public void setRequestProcessorFactory(RequestProcessorFactory requestProcessorFactory) {
        this.requestProcessorFactory = requestProcessorFactory;
    }

    public FileServiceFactory getFileServiceFactory() {
        return fileServiceFactory;
    }

    public void setFileServiceFactory(FileServiceFactory fileServiceFactory) {
        this.fileServiceFactory = fileServiceFactory;
    }

    public String getFileFolder() {
        return fileFolder;
    }

    public void setFileFolder(String fileFolder) {
        this.fileFolder = fileFolder;
    }
}
