package fr.quanenix.agriculture.orion.action.report;

import fr.quanenix.agriculture.o2.io.Format;
import fr.quanenix.agriculture.o2.kernel.Inject;
import fr.quanenix.agriculture.orion.OrionException;
import fr.quanenix.agriculture.orion.OrionRuntimeException;
import fr.quanenix.agriculture.orion.action.BusinessAction;
import fr.quanenix.agriculture.orion.context.ApplicationSession;
import fr.quanenix.agriculture.orion.context.BusinessSearchContext;
import fr.quanenix.agriculture.orion.controller.BaseController;
import fr.quanenix.agriculture.orion.controller.list.ListController;
import fr.quanenix.agriculture.orion.i18n.Messages;
import fr.quanenix.agriculture.orion.metadata.report.ReportMetadata;
import fr.quanenix.agriculture.orion.metadata.report.ReportsMetadata;
import fr.quanenix.agriculture.orion.report.ReportDataSource;
import fr.quanenix.agriculture.orion.report.ReportDataSourceProvider;
import fr.quanenix.agriculture.orion.report.Target;
import fr.quanenix.agriculture.orion.report.datasource.DefaultReportDataSourceProvider;
import fr.quanenix.agriculture.orion.report.processor.DefaultReportResponseNotifier;
import fr.quanenix.agriculture.orion.report.processor.ReportProcessor;
import fr.quanenix.agriculture.orion.report.processor.ReportProcessorFactory;
import fr.quanenix.agriculture.orion.report.processor.ReportProcessorParameters;

import java.util.ArrayList;

/**
 * Lance un état du catalogue, désigné par son identifiant, dans le format et vers la cible donnés par les
 * composants ReportButton / ReportAction (noms de classes du format et de la cible ; à défaut, ceux par défaut de
 * l'état).
 * <p>
 * Les données sont celles du contrôleur de l'action : ses objets sélectionnés, sinon ceux de la requête de sa liste,
 * remis par le fournisseur de données de l'état (attribut {@code dataSourceProvider} du catalogue, sinon
 * {@link DefaultReportDataSourceProvider}). Le traitement vient de la fabrique du noyau
 * ({@code fr.quanenix.agriculture.orion.report.processor.ReportProcessorFactory}) ; le document produit est remis à
 * l'utilisateur par un {@link DefaultReportResponseNotifier} (session et notification). Une erreur (état inconnu,
 * format ou cible non proposés, pas de données, échec du serveur) arrive à l'utilisateur par son texte.
 */
public class ParameterizableReportAction extends BusinessAction {

	private static final long serialVersionUID = 1L;

	/** Identifiant de l'état dans le catalogue. */
	private String reportId;

	/** Nom de la classe du format ; null pour le format par défaut de l'état. */
	private String formatClassName;

	/** Nom de la classe de la cible ; null pour la cible par défaut de l'état. */
	private String targetClassName;

	/**
	 * Being transient, the factory is null after deserialization, and execute then fails with the
	 * noProcessorFactory message unless it is set again.
	 */
	@Inject
	private transient ReportProcessorFactory reportProcessorFactory;

	/** Le dernier traitement lancé par l'action. */
	private transient ReportProcessor reportProcessor;

	public ParameterizableReportAction() {
		// reste sur la vue courante
		setOutcome(null);
	}

	@Override
	public boolean createsTransition() {
		return false;
	}

	@Override
	public Object execute() throws Exception {
		ApplicationSession session = getApplicationSession();
		try {
			// The catalogue is read from the session's metadata on every run.
			ReportsMetadata catalogue = (ReportsMetadata) session.getMetadatasContext().getMetadatasManager()
					.getMetadata(ReportsMetadata.class);
			ReportMetadata reportMetadata = catalogue.getReportMetadata(reportId);

			ReportProcessorParameters parameters = new ReportProcessorParameters();
			// A null or empty class name yields null, which leaves the choice to the report's
			// default.
			parameters.setFormat((Format) newInstance(formatClassName));
			parameters.setTarget((Target) newInstance(targetClassName));

			// The data source is built and initialized before the factory check, so initialize()
			// has already run when a missing factory is reported.
			ReportDataSource dataSource = getDataSourceProvider(reportMetadata).getReportDataSource(reportId,
					createSearchContext());
			dataSource.initialize();

			if (reportProcessorFactory == null) {
				throw new OrionException(Messages.getMessage("action.report.ParameterizableReportAction.noProcessorFactory"));
			}
			reportProcessor = reportProcessorFactory.createProcessor(reportMetadata, dataSource, parameters);
			reportProcessor.addResponseHandler(new DefaultReportResponseNotifier(session));
			reportProcessor.process();
		} catch (OrionException e) {
			// The checked exception is rethrown unchecked with the same message, so the user sees
			// its text.
			throw new OrionRuntimeException(e.getMessage(), e);
		}
		return super.execute();
	}

	/**
	 * @return le contexte de recherche des données : sélection du contrôleur, requête et limite de sa liste
	 */
	protected BusinessSearchContext createSearchContext() {
		BaseController controller = getBaseController();
		BusinessSearchContext searchContext = controller.createBusinessContext(BusinessSearchContext.class);
		// The selection is copied, so later changes to the controller's selection do not reach the
		// search context.
		searchContext.setSelection(new ArrayList(controller.getSelection()));
		// Only a list controller adds its query and row limit. Other controllers pass the
		// selection alone.
		if (controller instanceof ListController) {
			ListController listController = (ListController) controller;
			searchContext.setQuery(listController.getQuery());
			searchContext.setMaxObjects(listController.getMaxObjects());
		}
		return searchContext;
	}

	private static ReportDataSourceProvider getDataSourceProvider(ReportMetadata reportMetadata) throws OrionException {
		Object provider = newInstance(reportMetadata.getDataSourceProvider());
		// A report without a provider name uses the default provider.
		return provider == null ? new DefaultReportDataSourceProvider() : (ReportDataSourceProvider) provider;
	}

	private static Object newInstance(String className) throws OrionException {
		// An empty name is treated like null.
		if (className == null || className.isEmpty()) {
			return null;
		}
		try {
			// Classes are loaded through the thread's context class loader. A missing class or an
			// inaccessible no-argument constructor becomes an OrionException.
			return Class.forName(className, true, Thread.currentThread().getContextClassLoader())
					.getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException | ClassCastException e) {
			// The class name is appended to the message so the user can see which class failed.
			throw new OrionException(
					Messages.getMessage("action.report.ParameterizableReportAction.invalidClass") + className, e);
		}
	}

	/**
	 * @return le dernier traitement lancé par l'action (son rapport, son moteur), null avant
	 */
	public ReportProcessor getReportProcessor() {
		return reportProcessor;
	}

	public void setReportProcessorFactory(ReportProcessorFactory reportProcessorFactory) {
		this.reportProcessorFactory = reportProcessorFactory;
	}

	public String getReportId() {
		return reportId;
	}

	public void setReportId(String reportId) {
		this.reportId = reportId;
	}

	public String getFormatClassName() {
		return formatClassName;
	}

	public void setFormatClassName(String formatClassName) {
		this.formatClassName = formatClassName;
	}

	public String getTargetClassName() {
		return targetClassName;
	}

	public void setTargetClassName(String targetClassName) {
		this.targetClassName = targetClassName;
	}
}
