package fr.quanenix.agriculture.orion.action.report;

import fr.quanenix.agriculture.o2.io.Format;
import fr.quanenix.agriculture.o2.kernel.Inject;
import fr.quanenix.agriculture.orion.Controller;
import fr.quanenix.agriculture.orion.OrionException;
import fr.quanenix.agriculture.orion.OrionRuntimeException;
import fr.quanenix.agriculture.orion.action.BusinessAction;
import fr.quanenix.agriculture.orion.context.ApplicationSession;
import fr.quanenix.agriculture.orion.controller.list.ListController;
import fr.quanenix.agriculture.orion.controller.report.ReportController;
import fr.quanenix.agriculture.orion.datatransfer.Clipboard;
import fr.quanenix.agriculture.orion.i18n.Messages;
import fr.quanenix.agriculture.orion.report.Report;
import fr.quanenix.agriculture.orion.report.ReportDataSource;
import fr.quanenix.agriculture.orion.report.configuration.ReportConfiguration;
import fr.quanenix.agriculture.orion.report.configuration.ReportConfigurationsByTarget;
import fr.quanenix.agriculture.orion.report.datasource.DefaultReportDataSourceProvider;
import fr.quanenix.agriculture.orion.report.processor.DefaultReportResponseNotifier;
import fr.quanenix.agriculture.orion.report.processor.ReportProcessor;
import fr.quanenix.agriculture.orion.report.processor.ReportProcessorFactory;
import fr.quanenix.agriculture.orion.report.processor.ReportProcessorParameters;
import fr.quanenix.agriculture.orion.view.DefaultReportView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Lance, depuis la page des rapports d'un contexte, la configuration de rapport choisie vers la cible et dans le format
 * choisis. L'action est posée sur une des listes de la page, dont les conteneurs portent les choix : le format (liste
 * des formats de la configuration, à défaut celui de la configuration), la configuration (liste des configurations
 * d'une cible), la cible (liste des cibles), et au-dessus le {@link ReportController} de la page, dont la vue reçoit le
 * rapport choisi. Les données sont celles que le contrôleur des rapports tient de la liste d'origine (objets choisis,
 * sinon sa requête) ; elles restent les mêmes d'un lancement à l'autre. Le document est remis à l'utilisateur par un
 * {@link DefaultReportResponseNotifier}.
 */
public class LaunchReportAction extends BusinessAction {

    private static final long serialVersionUID = 1L;

    @Inject
    private transient ReportProcessorFactory reportProcessorFactory;

    private transient ReportProcessor reportProcessor;

    public LaunchReportAction() {
        setLabel(Messages.getMessage("action.report.LaunchReportAction.label"));
        setTooltip(Messages.getMessage("action.report.LaunchReportAction.tooltip"));
        setOutcome(null);
    }

    @Override
    public boolean createsTransition() {
        return false;
    }

    @Override
    public Object execute() throws Exception {
        // Each choice is looked up through the enclosing lists. A missing configuration stops the
        // launch before the view is touched.
        ReportConfiguration configuration = (ReportConfiguration) findChoice(ReportConfiguration.class);
        if (configuration == null) {
            throw new OrionRuntimeException(
                    Messages.getMessage("action.preference.report.AbstractReportPreferenceAction.selectReportMsg"));
        }
        // This may be null. The configuration's default target type is then used for the view.
        ReportConfigurationsByTarget targetGroup = (ReportConfigurationsByTarget) findChoice(
                ReportConfigurationsByTarget.class);
        // A null format is passed to the processor unchanged.
        Format format = (Format) findChoice(Format.class);
        ReportController reportController = findReportController();
        ApplicationSession session = getApplicationSession();
        // A source action must be recorded on the report page's navigation. Without it there are
        // no data to report on.
        if (reportController == null
                || reportController.getNavigationContext().getNavigationRecorder().getSourceAction() == null) {
            throw new OrionRuntimeException(Messages.getMessage("action.report.LaunchReportAction.noSource"));
        }

        // le rapport choisi, dans la vue du contrôleur des rapports
        DefaultReportView view = (DefaultReportView) reportController.getView();
        // The view is cleaned first so that fields from a previous launch do not survive when the
        // new configuration is applied.
        view.clean();
        view.setName(configuration.getReportId());
        view.setLabel(configuration.getLabel());
        String provider = configuration.getMetadata().getDataSourceProvider();
        // An empty provider name is treated like a missing one and falls back to the default
        // provider.
        view.setDataSourceProvider(provider == null || provider.isEmpty()
                ? DefaultReportDataSourceProvider.class.getName() : provider);
        view.setTarget(targetGroup != null ? targetGroup.getTarget().getClass().getName()
                : configuration.getMetadata().getDefaultTarget().getType());

        Clipboard clipboard = session.getClipboard();
        // The transfers are copied before processing so the clipboard can be restored in the
        // finally block, whatever processing does to it.
        Collection transfers = new ArrayList(clipboard.getTransfers());
        try {
            Report report = reportController.getSelectedReport();
            ReportDataSource dataSource = reportController.getReportDataSource();
            ReportProcessorParameters parameters = new ReportProcessorParameters();
            parameters.setTarget(report.getTarget());
            parameters.setFormat(format);
            // This check sits inside the try, so a missing factory is wrapped like any other
            // failure and the clipboard is still restored.
            if (reportProcessorFactory == null) {
                throw new OrionException(
                        Messages.getMessage("action.report.ParameterizableReportAction.noProcessorFactory"));
            }
            reportProcessor = reportProcessorFactory.createProcessor(configuration, dataSource, parameters);
            reportProcessor.addResponseHandler(new DefaultReportResponseNotifier(session));
            reportProcessor.process();
        } catch (OrionException e) {
            // The checked exception is rethrown unchecked with the same message, so the user sees
            // its text.
            throw new OrionRuntimeException(e.getMessage(), e);
        } finally {
            // les objets choisis dans la liste d'origine servent aussi aux lancements suivants
            clipboard.clear();
            clipboard.addTransfers(transfers);
        }
        return super.execute();
    }

    /**
     * @return l'objet de ce type choisi dans la liste de l'action ou dans une liste qui la contient (sa sélection, à
     *         défaut son premier objet), null si aucune n'en montre
     */
    protected Object findChoice(Class type) {
        // Searches from the action's own list outward. A list whose chosen object has another type
        // is skipped and the search continues upward.
        for (Controller controller = getController(); controller != null; controller = controller.getContainer()) {
            if (controller instanceof ListController) {
                ListController list = (ListController) controller;
                // An empty selection falls back to the list's first object.
                Object chosen = first(list.getSelection());
                if (chosen == null) {
                    chosen = first(list.getListModel().getObjects());
                }
                if (type.isInstance(chosen)) {
                    return chosen;
                }
            }
        }
        return null;
    }

    /**
     * @return le contrôleur des rapports qui contient la liste de l'action
     */
    protected ReportController findReportController() {
        // The nearest enclosing report controller is returned, or null if none encloses the
        // action.
        for (Controller controller = getController(); controller != null; controller = controller.getContainer()) {
            if (controller instanceof ReportController) {
                return (ReportController) controller;
            }
        }
        return null;
    }

    private static Object first(Collection objects) {
        if (objects == null || objects.isEmpty()) {
            return null;
        }
        // The first element follows the collection's iteration order. For an unordered set, any
        // element may come out.
        List list = new ArrayList(objects);
        return list.get(0);
    }

    /**
     * @return le dernier traitement lancé, null avant
     */
    public ReportProcessor getReportProcessor() {
        return reportProcessor;
    }

    public void setReportProcessorFactory(ReportProcessorFactory reportProcessorFactory) {
        this.reportProcessorFactory = reportProcessorFactory;
    }
}
