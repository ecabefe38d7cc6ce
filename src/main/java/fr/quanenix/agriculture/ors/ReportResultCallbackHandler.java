/*
 * Handles one output file; any exception stops ReportResultIteratorTemplate.
 */
package fr.quanenix.agriculture.ors;

public interface ReportResultCallbackHandler {
	public void processResult(ReportResult result) throws Exception;
}
