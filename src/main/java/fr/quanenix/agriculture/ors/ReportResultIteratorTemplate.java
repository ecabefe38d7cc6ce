/*
 * Runs one callback over a report's output files in array order; the first exception stops the
 * loop and is logged and rethrown as ResultProcessingException with the report attached.
 */
package fr.quanenix.agriculture.ors;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public final class ReportResultIteratorTemplate {

	private final Log log = LogFactory.getLog(ReportResultIteratorTemplate.class);

	private final ReportResultCallbackHandler handler;

	public ReportResultIteratorTemplate(ReportResultCallbackHandler handler) {
		this.handler = handler;
	}

	public void execute(IReport report) throws ResultProcessingException {
		ReportResult[] reportResults = report.getReportResults();
		for (int i = 0 ; i < reportResults.length ; i ++) {
			if (log.isDebugEnabled())
				log.debug("Traitement du fichier resultat " + reportResults[i].name);
			
			try {
				handler.processResult(reportResults[i]);
			} catch (Exception e) {
				// The text is localized with the originating request's locale; files after the
				// failing one are not processed.
				String error = 
					MessagesExceptionHelper.getLocalizedMessage("ReportResultIteratorTemplate.exception",
							"userMessages-api",
							report.getOriginatingRequest());
				log.error(error, e);
	            throw new ResultProcessingException(error, e, report);
			}
		}
	}

}
