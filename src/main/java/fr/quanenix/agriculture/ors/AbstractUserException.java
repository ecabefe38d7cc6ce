/*
 * Base of checked errors tied to a ReportRequest: the subclasses build their localized report text
 * in their constructors, store it with setErrorReport, and say which ClientResponder and request
 * ID the error belongs to.
 */
package fr.quanenix.agriculture.ors;

public abstract class AbstractUserException extends Exception {
	
	protected final ReportRequest errorRequest;
	protected String errorReport = "";
	
	public AbstractUserException(String error, Throwable cause, ReportRequest errorRequest){
		super(error, cause);
		this.errorRequest = errorRequest;
	}
	
	public AbstractUserException(String error, ReportRequest errorRequest){
		super(error);
		this.errorRequest = errorRequest;
	}
		
	public abstract ClientResponder getClientResponder();
	public String getErrorReport() { return errorReport; }
	public  void setErrorReport(String errorReport){ this.errorReport = errorReport ;}
	public abstract String getErrorReportMessage();
	public abstract String getOriginatingRequestID();
	public ReportRequest getErrorRequest() {
		return errorRequest;
	}
	
	/**
	 * The subclasses shown here return a copy built from the same request.
	 */
	public Object clone() {
		return null;
	}
		
}
