/*
 * Serializable report output: named result files with a size, the originating request and
 * correlation ID, and performance data; ReportResultIteratorTemplate walks getReportResults and
 * ResultProcessingException reads the request and correlation ID.
 */
package fr.quanenix.agriculture.ors;

import fr.quanenix.agriculture.ors.perf.PerformanceInfo;
import fr.quanenix.agriculture.ors.visitor.ReportVisitor;

import java.io.Serializable;

public interface IReport extends Serializable {
	public String getRequestCorrelationID();
	public String getRequestDescription();
	public void add(ReportResult result);
	public ReportResult[] getReportResults();
	public ReportRequest getOriginatingRequest();
	public void setPerformanceInfo(PerformanceInfo performanceInfo);
	public PerformanceInfo getPerformanceInfo();
	public void accept(ReportVisitor visitor) throws ResultProcessingException;
	public long getSize();
	public void clear();
}
