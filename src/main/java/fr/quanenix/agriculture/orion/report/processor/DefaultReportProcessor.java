package fr.quanenix.agriculture.orion.report.processor;

import fr.quanenix.agriculture.o2.io.ReportReader;
import fr.quanenix.agriculture.orion.report.Engine;
import fr.quanenix.agriculture.orion.report.Report;
import fr.quanenix.agriculture.orion.report.ReportException;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Traitement d'un rapport préparé par la {@link DefaultReportProcessorFactory} : le moteur produit le document
 * ({@link Engine#runReport(Report)}), puis chaque gestionnaire de réponse reçoit le rapport et son lecteur.
 */
public class DefaultReportProcessor implements ReportProcessor {

	private static final Logger LOGGER = LoggerFactory.getLogger(DefaultReportProcessor.class);

	private final Engine engine;

	private final Report report;

	private final List<ReportProcessorResponseHandler> responseHandlers = new ArrayList<ReportProcessorResponseHandler>();

	/**
	 * @param engine le moteur du rapport
	 * @param report le rapport (source de données, format, cible)
	 */
	public DefaultReportProcessor(Engine engine, Report report) {
		this.engine = engine;
		this.report = report;
	}

	@Override
	public void process() throws ReportException {
		// The duration logged covers only the engine run, not the handlers.
		long start = System.currentTimeMillis();
		ReportReader reader = engine.runReport(report);
		LOGGER.info("Rapport {} produit en {} ms : {} ({} octets)", report.getName(), System.currentTimeMillis() - start,
				reader.getId(), reader.getContentLength());
		// Handlers run in the order they were added, once the document exists. One that throws
		// stops those after it.
		for (ReportProcessorResponseHandler handler : responseHandlers) {
			handler.handleReportProcessorResponse(report, reader);
		}
	}

	@Override
	public void addResponseHandler(ReportProcessorResponseHandler responseHandler) {
		// Nulls are dropped here, so process() never meets a null handler.
		if (responseHandler != null) {
			responseHandlers.add(responseHandler);
		}
	}

	@Override
	public Engine getEngine() {
		return engine;
	}

	@Override
	public Report getReport() {
		return report;
	}
}
