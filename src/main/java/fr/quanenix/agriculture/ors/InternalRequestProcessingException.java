/*
 * Unchecked exception declared by ReportRequestProcessor.process and
 * RequestProcessorFactory.getProcessor, built from a message and an optional cause.
 */
package fr.quanenix.agriculture.ors;

public class InternalRequestProcessingException extends ReportRuntimeException {

	private static final long serialVersionUID = 1L;
	
    public InternalRequestProcessingException(String error){
    	super(error);
    	
    }
    
    public InternalRequestProcessingException(String error, Throwable cause){
    	super(error, cause);
    	
    }

}
