package fr.quanenix.agriculture.orion.report.engine;

import fr.quanenix.agriculture.o2.io.Format;
import fr.quanenix.agriculture.o2.io.ReportReader;
import fr.quanenix.agriculture.o2.kernel.Inject;
import fr.quanenix.agriculture.orion.Context;
import fr.quanenix.agriculture.orion.OrionRuntimeException;
import fr.quanenix.agriculture.orion.context.ApplicationSession;
import fr.quanenix.agriculture.orion.factory.ReportServiceFactory;
import fr.quanenix.agriculture.orion.i18n.Messages;
import fr.quanenix.agriculture.orion.report.Engine;
import fr.quanenix.agriculture.orion.report.Report;
import fr.quanenix.agriculture.orion.report.ReportException;
import fr.quanenix.agriculture.orion.report.ReportExporter;
import fr.quanenix.agriculture.orion.report.ReportService;
import fr.quanenix.agriculture.orion.report.target.FileTarget;
import fr.quanenix.agriculture.orion.report.target.FileTargetResponder;
import fr.quanenix.agriculture.orion.report.target.TargetResponder;
import fr.quanenix.agriculture.orion.report.target.ViewTarget;
import fr.quanenix.agriculture.orion.report.target.ViewTargetResponder;
import fr.quanenix.agriculture.ors.ClientResponder;

import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Moteur de rapports qui passe par le service de rapports.
 * <p>
 * {@link #runReport(Report)} fait exporter le rapport dans son format par l'exporteur que le moteur associe à ce
 * format ({@link ReportExporter} : le modèle rempli des données de la source), choisit le répondeur de sa cible
 * ({@link ViewTarget} : {@link ViewTargetResponder}, {@link FileTarget} : {@link FileTargetResponder}), puis remet le
 * tout au service de rapports (bean {@code fr.quanenix.agriculture.orion.factory.ReportServiceFactory} du noyau)
 * avec la langue de l'utilisateur et les paramètres du moteur (dont le nom du modèle).
 * <p>
 * Ce moteur n'a lui-même aucun exporteur : un moteur concret (nommé par le catalogue des rapports) associe les siens
 * aux formats qu'il sait produire ({@link #addReportExporter}).
 */
public class DefaultEngine extends Engine {

    private static final Logger LOGGER = LoggerFactory.getLogger(DefaultEngine.class);

    @Inject
    private ReportServiceFactory reportServiceFactory;

    public DefaultEngine() {
        // Every engine built from this class answers view and file targets. Subclasses only add
        // exporters for their formats.
        addReportResponder(new ViewTarget(), ViewTargetResponder.class);
        addReportResponder(new FileTarget(), FileTargetResponder.class);
    }

    @Override
    public ReportReader runReport(Report report) throws ReportException {
        Format format = report.getFormat();
        ReportExporter exporter = (ReportExporter) getReportExporter(format);
        ClientResponder responder = getReportResponder(report.getTarget());
        // Only target responders are given the report; any other ClientResponder is passed on
        // unchanged.
        if (responder instanceof TargetResponder) {
            ((TargetResponder) responder).setReport(report);
        }
        LOGGER.debug("Rapport {} : export {} par {}", report.getName(), format, exporter.getClass().getName());
        byte[] model;
        try {
            model = exporter.exportReport(report);
        } catch (OrionRuntimeException e) {
            throw new ReportException(e.getMessage(), e);
        }
        // A service is obtained for each run. It gets the exported model bytes, the user locale,
        // the engine parameters and the responder.
        return getReportService().launchReport(report, model, getLocale(), getParameters(), responder);
    }

    /**
     * @return un service de rapports de la fabrique du noyau
     */
    protected ReportService getReportService() throws ReportException {
        // Set by injection or by the setter. Without it every run fails with this message.
        if (reportServiceFactory == null) {
            throw new ReportException(Messages.getMessage("report.engine.DefaultEngine.noReportService"));
        }
        try {
            return reportServiceFactory.createReportService();
        } catch (ReportException e) {
            // Rethrown as is so it is not wrapped twice. Any other exception is wrapped with its
            // message.
            throw e;
        } catch (Exception e) {
            throw new ReportException(e.getMessage(), e);
        }
    }

    public void setReportServiceFactory(ReportServiceFactory reportServiceFactory) {
        this.reportServiceFactory = reportServiceFactory;
    }

    /**
     * @return la langue de l'utilisateur courant, sinon celle de la machine
     */
    protected Locale getLocale() {
        Context context = Context.getCurrentContext();
        ApplicationSession session = context == null ? null : context.getApplicationSession();
        // Falls back to the JVM default when there is no context, no session or no session locale.
        return session == null || session.getLocale() == null ? Locale.getDefault() : session.getLocale();
    }
}
