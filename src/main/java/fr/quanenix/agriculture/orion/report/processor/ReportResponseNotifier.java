/*
 * Declares callbacks announcing that a report is ready, pending or failed, each with its
 * ReportReader, a setter for the ApplicationSession, and shared string constants.
 */
package fr.quanenix.agriculture.orion.report.processor;

import fr.quanenix.agriculture.o2.io.ReportReader;
import fr.quanenix.agriculture.orion.context.ApplicationSession;
import fr.quanenix.agriculture.orion.report.Report;

public interface ReportResponseNotifier {

    /**
     * Implicitly public static final, like the explicitly declared constants below.
     */
    String REPORT_TAG_SUFFIX = "_ReportTag";
    public static final String REPORT_READER = "ReportReader";
    public static final String REPORT="Report";
    public static final String REPORT_RESPONSE_NOTIFIER="ReportResponseNotifier";
    
	public void notifyReportIsReady(Report report, ReportReader reportReader);

	public void notifyPendingReport(Report report, ReportReader reportReader);

	public void notifyReportException(Report report, ReportReader reportReader);
	
	public void setApplicationSession(ApplicationSession applicationSession);
}
