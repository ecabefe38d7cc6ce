package fr.quanenix.agriculture.orion.report.processor;

import fr.quanenix.agriculture.o2.io.Format;
import fr.quanenix.agriculture.orion.file.FileDescriptor;
import fr.quanenix.agriculture.orion.i18n.Messages;
import fr.quanenix.agriculture.orion.metadata.MetadataException;
import fr.quanenix.agriculture.orion.metadata.report.EngineMetadata;
import fr.quanenix.agriculture.orion.metadata.report.ReportMetadata;
import fr.quanenix.agriculture.orion.metadata.report.TargetMetadata;
import fr.quanenix.agriculture.orion.report.Engine;
import fr.quanenix.agriculture.orion.report.Report;
import fr.quanenix.agriculture.orion.report.ReportDataSource;
import fr.quanenix.agriculture.orion.report.ReportException;
import fr.quanenix.agriculture.orion.report.Target;
import fr.quanenix.agriculture.orion.report.configuration.ReportConfiguration;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Fabrique des traitements de rapports, bean du noyau nommé
 * {@code fr.quanenix.agriculture.orion.report.processor.ReportProcessorFactory}.
 * <p>
 * Le rapport est préparé d'après sa métadonnée du catalogue (ou une configuration de rapport) : format demandé,
 * sinon format par défaut ; moteur du catalogue qui produit ce format (avec ses paramètres, dont le nom du modèle, et
 * ses macros) ; cible demandée, qui doit être l'une de celles du rapport, sinon cible par défaut ; libellé, nom du
 * fichier, compression, ressources. Les extensions de la fabrique ({@link #setExtensions(Map)}) sont des paramètres
 * donnés à chaque moteur.
 */
public class DefaultReportProcessorFactory implements ReportProcessorFactory {

	private Map extensions = new HashMap();

	@Override
	public ReportProcessor createProcessor(ReportMetadata reportMetadata, ReportDataSource dataSource,
			ReportProcessorParameters reportProcessorParameters) throws ReportException {
		// Null parameters mean every choice comes from the metadata defaults.
		ReportProcessorParameters parameters = reportProcessorParameters == null ? new ReportProcessorParameters()
				: reportProcessorParameters;
		try {
			Format format = parameters.getFormat() != null ? parameters.getFormat()
					: reportMetadata.getDefaultFormat().getFormat();
			Report report = new Report(reportMetadata.getId());
			report.setLabel(reportMetadata.getLabel());
			report.setOutputFilename(reportMetadata.getOutputFilename());
			report.setFormat(format);
			report.setTarget(getTarget(reportMetadata, parameters.getTarget()));
			report.setReportDataSource(dataSource);
			report.setZipCompressed(parameters.getCompressed() != null ? parameters.getCompressed().booleanValue()
					: reportMetadata.isCompressed());
			report.setHeadless(parameters.getHeadless() != null ? parameters.getHeadless().booleanValue()
					: reportMetadata.isHeadless());
			report.setResources(reportMetadata.getResourcesList());

			// The engine is picked by the resolved format, so it must run after the format is
			// known.
			EngineMetadata engineMetadata = reportMetadata.getDefaultEngine(format);
			Engine engine = engineMetadata.getEngine();
			// Extensions become parameters of every engine this factory prepares.
			engine.addParamaters(extensions);
			String modelName = reportMetadata.getModelName();
			// A null model name leaves the engine's own model name in place.
			if (modelName != null) {
				engine.setModelName(modelName);
			}
			return new DefaultReportProcessor(engine, report);
		} catch (MetadataException e) {
			throw new ReportException(e.getMessage(), e);
		}
	}

	@Override
	public ReportProcessor createProcessor(ReportConfiguration reportConfiguration, ReportDataSource dataSource,
			ReportProcessorParameters reportProcessorParameters) throws ReportException {
		// Requested values are copied into a new object, so filling defaults below never changes
		// the caller's parameters.
		ReportProcessorParameters parameters = new ReportProcessorParameters();
		if (reportProcessorParameters != null) {
			parameters.setTarget(reportProcessorParameters.getTarget());
			parameters.setFormat(reportProcessorParameters.getFormat());
			parameters.setCompressed(reportProcessorParameters.getCompressed());
			parameters.setHeadless(reportProcessorParameters.getHeadless());
		}
		// Configuration defaults fill only unset fields. The metadata defaults then never apply,
		// since the other createProcessor uses them only for nulls.
		if (parameters.getFormat() == null) {
			parameters.setFormat(reportConfiguration.getDefaultFormat());
		}
		if (parameters.getCompressed() == null) {
			parameters.setCompressed(Boolean.valueOf(reportConfiguration.isCompressed()));
		}
		if (parameters.getHeadless() == null) {
			parameters.setHeadless(Boolean.valueOf(reportConfiguration.isHeadless()));
		}
		ReportProcessor processor = createProcessor(reportConfiguration.getMetadata(), dataSource, parameters);
		// Applied after creation so the configuration's label and model path override those taken
		// from the metadata.
		processor.getReport().setLabel(reportConfiguration.getLabel());
		FileDescriptor model = reportConfiguration.getModel();
		if (model != null && model.getFilePath() != null) {
			processor.getEngine().setModelName(model.getFilePath());
		}
		return processor;
	}

	/**
	 * @return la cible demandée si le rapport la propose, sinon (aucune demandée) la cible par défaut du rapport
	 * @throws ReportException si le rapport ne propose pas la cible demandée
	 */
	private static Target getTarget(ReportMetadata reportMetadata, Target requested) throws MetadataException,
			ReportException {
		if (requested == null) {
			return reportMetadata.getDefaultTarget().getTarget();
		}
		if (reportMetadata.getTargets() != null) {
			for (Iterator it = reportMetadata.getTargets().values().iterator(); it.hasNext();) {
				// Matches the requested target's class name against the type of each offered
				// target. The requested instance itself is returned.
				if (requested.getClass().getName().equals(((TargetMetadata) it.next()).getType())) {
					return requested;
				}
			}
		}
		// Reached when the report offers no targets or none of the matching type.
		throw new ReportException(Messages.getMessage("report.processor.DefaultReportProcessorFactory.targetNotOffered")
				+ requested.getName() + " (" + reportMetadata.getId() + ")");
	}

	@Override
	public void configure() {
		// rien à préparer : les moteurs sont créés d'après le catalogue pour chaque rapport
	}

	@Override
	public void dispose() {
		// Empties the map in place, which is the very map given to setExtensions when one was
		// given.
		extensions.clear();
	}

	@Override
	public void setExtensions(Map extensions) {
		// Null resets to an empty map. A non-null map is kept by reference, not copied.
		this.extensions = extensions == null ? new HashMap() : extensions;
	}
}
