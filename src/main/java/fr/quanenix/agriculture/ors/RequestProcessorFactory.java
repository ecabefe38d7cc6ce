/*
 * Supplies a ReportRequestProcessor for each request, with a call to flush cached processors.
 */
package fr.quanenix.agriculture.ors;

/**
 * Une fabrique de @link ReportRequestProcessor.
 */
public interface RequestProcessorFactory {
    public ReportRequestProcessor getProcessor(ReportRequest request)
	    throws InternalRequestProcessingException;
    
    public void flushProcessorsCache();
}
