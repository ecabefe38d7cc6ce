/*
 * Checked error for a technical failure while reporting on a request. Its constructors build one
 * localized text from the detail message, the request's toString and the cause's message.
 * getMessage then returns that stored text rather than the raw message.
 */
package fr.quanenix.agriculture.ors;

public class FatalReportingException extends AbstractUserException {

	private static final long serialVersionUID = 1L;

	public FatalReportingException(String error, Throwable cause,
			ReportRequest request) {
		super(error, cause, request);
		this.setErrorReport(getErrorReportMessage());

	}

	public FatalReportingException(String string, ReportRequest request) {
		super(string, request);
		this.setErrorReport(getErrorReportMessage());

	}

	public ClientResponder getClientResponder() {

		return errorRequest.getClientResponder();
	}

	public String getErrorReportMessage() {
		try {
			StringBuffer errorReport = 
				new StringBuffer(MessagesExceptionHelper.getLocalizedMessage(
						"FatalReportingException.technicalError",
						"userMessages-api",
						getErrorRequest()));
			// super.getMessage is Throwable's raw detail, not the overridden getMessage that
			// returns the built report.
			errorReport.append(super.getMessage());
			
			errorReport.append(
					MessagesExceptionHelper.getLocalizedMessage(
							"FatalReportingException.requestDescription",
							"userMessages-api",
							getErrorRequest()));
			
			
			errorReport.append(errorRequest.toString());
			if (super.getCause() != null){
				errorReport.append(MessagesExceptionHelper.getLocalizedMessage(
						"FatalReportingException.technicalDetail",
						"userMessages-api",
						getErrorRequest()));
				errorReport.append(getCause().getMessage());
			}
			return errorReport.toString();
		} catch (Throwable t) {
			t.printStackTrace();
			return "Unable to build the error report ...";
		}
	}

	public String getOriginatingRequestID() {
		return errorRequest.getRequestID();
	}

	public String getMessage() {
		return getErrorReport();
	}

	public Object clone() {
		// The copy keeps only the request: empty message, no cause.
		FatalReportingException fatalReportingException = 
			new FatalReportingException("", this.getErrorRequest());
		return fatalReportingException;
	}

}
