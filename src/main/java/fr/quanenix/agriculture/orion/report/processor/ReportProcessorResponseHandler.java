package fr.quanenix.agriculture.orion.report.processor;

import fr.quanenix.agriculture.o2.io.ReportReader;
import fr.quanenix.agriculture.orion.report.Report;

/**
 * Define an interface for a report processor reponse handler.
 * <p>
 * 
 * A report processor reponse handler gets called in response of a processing
 * triggered by a report processor.
 * <p>
 */
public interface ReportProcessorResponseHandler {

	/**
	 * Receives the report together with the reader for its contents.
	 */
	public void handleReportProcessorResponse(Report report, ReportReader reportReader);
	
}
