/*
 * Checked error raised while handling a finished report's output. It reaches the request through
 * the report, so the report must be non-null. The localized text combines the detail message, the
 * report's toString and the cause's message, and getMessage returns it.
 */
package fr.quanenix.agriculture.ors;

public class ResultProcessingException extends AbstractUserException {

	private static final long serialVersionUID = 1L;
	
	private final IReport report;
	
	public ResultProcessingException(String error, Throwable cause, IReport report){
		super(error, cause, report.getOriginatingRequest());
		// Assigned before setErrorReport because getErrorReportMessage reads report.toString.
		this.report = report;
		this.setErrorReport(getErrorReportMessage());
	}
	
	public ResultProcessingException(String error, IReport report){
		super(error, report.getOriginatingRequest());
		this.report = report;
		this.setErrorReport(getErrorReportMessage());
	}
	
	public ClientResponder getClientResponder(){
		return report.getOriginatingRequest().getClientResponder();
	}
	
	public final String getErrorReportMessage(){
		StringBuffer errorReport = new StringBuffer(MessagesExceptionHelper.getLocalizedMessage("ResultProcessingException.exception", "userMessages-api", this.getErrorRequest()));
		errorReport.append(super.getMessage());
		errorReport.append(MessagesExceptionHelper.getLocalizedMessage("ResultProcessingException.descriptionReport", "userMessages-api", this.getErrorRequest()));
		errorReport.append(report.toString());
		if (super.getCause() != null) errorReport.append(MessagesExceptionHelper.getLocalizedMessage("ResultProcessingException.cause", "userMessages-api", this.getErrorRequest()) + getCause().getMessage());
		return errorReport.toString();
	}

	/**
	 * Uses the report's correlation ID, not the request's own ID as the other exceptions do.
	 */
	public String getOriginatingRequestID() {
		return report.getRequestCorrelationID();
	}	
	
	public String getMessage() {
		return getErrorReport();
	}	
	
	public Object clone() {
		// The copy shares the same report but has an empty message and no cause.
		ResultProcessingException resultProcessingException = new ResultProcessingException("", report);
		return resultProcessingException;
	}
	
	
}
