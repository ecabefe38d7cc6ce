/*
 * Checked error for a request that cannot be processed. Its constructors build the localized
 * report from the detail message, the request's toString and, when present, the cause's message,
 * and getMessage returns that text.
 */
package fr.quanenix.agriculture.ors;

public class InvalidRequestException extends AbstractUserException {

	private static final long serialVersionUID = 1L;
	
	public InvalidRequestException(String error, Throwable cause, ReportRequest invalidRequest){
		super(error, cause, invalidRequest);
		this.setErrorReport(getErrorReportMessage());
	}
	
	public InvalidRequestException(String error, ReportRequest invalidRequest){
		super(error, invalidRequest);
		this.setErrorReport(getErrorReportMessage());
	}
	
	public final ClientResponder getClientResponder(){
		return errorRequest.getClientResponder();
	}
	
	/**
	 * Being final, the call from the constructors always runs this body. Nothing is caught, so a
	 * null request throws from errorRequest.toString during construction.
	 */
	public final String getErrorReportMessage(){
		StringBuffer errorReport = new StringBuffer(MessagesExceptionHelper.getLocalizedMessage("InvalidRequestException.exception", "userMessages-api", this.getErrorRequest()));
		errorReport.append(super.getMessage());
		errorReport.append(MessagesExceptionHelper.getLocalizedMessage("InvalidRequestException.requestDescription", "userMessages-api", this.getErrorRequest()));
		errorReport.append(errorRequest.toString());
		if (super.getCause() != null) errorReport.append(MessagesExceptionHelper.getLocalizedMessage("InvalidRequestException.cause", "userMessages-api", this.getErrorRequest()) + getCause().getMessage());
		return errorReport.toString();
	}
	
	public String getOriginatingRequestID() {
		return errorRequest.getRequestID();
	}

	public String getMessage() {
		return getErrorReport();
	}

	public Object clone() {
		// Copy with empty message and no cause, so its report holds only the localized labels and
		// the request.
		InvalidRequestException invalidRequestException = new InvalidRequestException("", getErrorRequest());
		return invalidRequestException;
	}
	
	
}
