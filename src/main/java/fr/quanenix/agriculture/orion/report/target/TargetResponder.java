package fr.quanenix.agriculture.orion.report.target;

import fr.quanenix.agriculture.o2.io.helper.ExtensionsHelper;
import fr.quanenix.agriculture.o2.io.helper.FileHelper;
import fr.quanenix.agriculture.orion.report.Report;
import fr.quanenix.agriculture.ors.AbstractUserException;
import fr.quanenix.agriculture.ors.ClientResponder;
import fr.quanenix.agriculture.ors.IReport;
import fr.quanenix.agriculture.ors.ReportResult;
import fr.quanenix.agriculture.ors.ReportResultIteratorTemplate;
import fr.quanenix.agriculture.ors.ResultProcessingException;
import fr.quanenix.agriculture.ors.reader.AbstractReportReader;
import fr.quanenix.agriculture.ors.reader.DefaultReportReader;
import fr.quanenix.agriculture.ors.visitor.ReportVisitor;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Répondeur d'une cible de rapport : reçoit du serveur le rapport produit ({@link IReport}) ou son erreur, puis, à
 * {@link #respond()}, visite le rapport et traite chacun de ses fichiers résultats
 * ({@link ReportResultIteratorTemplate}) pour la cible ; le lecteur de la requête ({@link AbstractReportReader}) dit
 * ensuite où est le document et s'il est prêt. Une erreur reçue est passée au rapporteur d'erreurs s'il y en a un.
 */
public abstract class TargetResponder implements ClientResponder, ReportVisitor {

	private static final long serialVersionUID = 1L;

	private static final Logger LOGGER = LoggerFactory.getLogger(TargetResponder.class);

	/** Le rapport demandé (nom du fichier, libellé) ; n'est pas transmis au serveur. */
	private transient Report report;

	/**
	 * This is the last report received; a new accept replaces it.
	 */
	private IReport result;

	private final List<AbstractUserException> errors = new ArrayList<AbstractUserException>();

	private ErrorReporter errorReporter;

	public void setReport(Report report) {
		this.report = report;
	}

	public Report getReport() {
		return report;
	}

	public void setErrorReporter(ErrorReporter errorReporter) {
		this.errorReporter = errorReporter;
	}

	@Override
	public void accept(IReport report) {
		this.result = report;
	}

	@Override
	public void accept(AbstractUserException exception) {
		errors.add(exception);
	}

	/**
	 * @return les erreurs reçues du serveur
	 */
	public List<AbstractUserException> getErrors() {
		return errors;
	}

	@Override
	public void respond() throws ResultProcessingException {
		// Errors are passed on before the report is visited and do not stop the visit. A response
		// carrying both errors and a report still processes the report.
		for (AbstractUserException error : errors) {
			LOGGER.warn("Rapport en erreur : {}", error.getMessage());
			if (errorReporter != null) {
				errorReporter.report(error);
			}
		}
		if (result != null) {
			result.accept(this);
		}
	}

	@Override
	public void visitDefaultReport(final IReport report) throws ResultProcessingException {
		// The request's reader must be an AbstractReportReader, otherwise this cast throws.
		final AbstractReportReader reader = (AbstractReportReader) report.getOriginatingRequest().getReportReader();
		try {
			// completed() runs only if every result went through processResult without an
			// exception escaping.
			new ReportResultIteratorTemplate(reportResult -> processResult(report, reportResult, reader)).execute(report);
			completed(report, reader);
		} catch (IOException e) {
			// An IOException is rethrown as a ResultProcessingException that carries the report.
			throw new ResultProcessingException(e.getMessage(), e, report);
		} finally {
			// released() runs on success and on failure, and always before the reader is marked
			// ready.
			released();
		}
		if (reader instanceof DefaultReportReader) {
			((DefaultReportReader) reader).setPerformanceInfo(report.getPerformanceInfo());
		}
		// This line is reached only when no exception escaped the visit. A failed visit leaves the
		// ready flag untouched, so the report is not announced as ready.
		reader.setReady(true);
		LOGGER.info("Rapport prêt : {}, {} Ko\n{}", reader.getId(), report.getSize(), report.getPerformanceInfo());
	}

	/**
	 * Traite un fichier résultat pour la cible.
	 */
	protected abstract void processResult(IReport report, ReportResult result, AbstractReportReader reader)
			throws Exception;

	/**
	 * Appelé une fois tous les fichiers résultats traités : remplit le lecteur.
	 */
	protected abstract void completed(IReport report, AbstractReportReader reader) throws IOException;

	/**
	 * Appelé à la fin de la visite, qu'elle ait abouti ou non : libère ce que le traitement a pris.
	 */
	protected void released() {
	}

	/**
	 * @return le type MIME d'un fichier d'après son extension
	 */
	protected static String getMimeContentType(String fileName) {
		// The format is looked up by file extension alone, and its MIME type is used directly.
		return ExtensionsHelper.getFormatForExtension(FileHelper.getExtension(fileName)).getMimeContentType();
	}
}
