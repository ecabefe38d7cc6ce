/*
 * Serializable description of one report request: its identity, client, input data, output format,
 * locale and encoding, status, and the responder that answers the client. The exception classes
 * read getRequestID, getClientResponder, getLocale and toString to build and route their error
 * reports.
 */
package fr.quanenix.agriculture.ors;

import fr.quanenix.agriculture.o2.io.Format;
import fr.quanenix.agriculture.o2.io.ReportReader;

import java.io.Serializable;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public interface ReportRequest extends Serializable {
	public final static int SUCCESS_STATUS = 0;
	public final static int INTERNAL_ERROR_STATUS = 1;
	public final static int CLIENT_ERROR_STATUS = 2;

	/**
	 * Declares IllegalArgumentException for a rejected value; the three constants above are the
	 * status values defined here.
	 */
	public void setStatus(int status) throws IllegalArgumentException;

	/**
	 * permet d'enregistrer un handler qui sera invoqué à la fin de l'execution
	 * de la requête afin de notifier le demandeur que la requête a été traitée
	 * et s'il y a eu succès ou non.
	 */
	public void setStatusHandler(RequestStatusHandler handler);

	/**
	 * InvalidRequestException and FatalReportingException return this as the destination of their
	 * error.
	 */
	public ClientResponder getClientResponder();

	public Format getOutputFormat();

	public void setOutputFormat(Format outputFormat);

	/**
	 * The request-based exceptions return this as their originating ID.
	 */
	public abstract String getRequestID();

	public abstract void setRequestID(String requestID);

	public void accept(ClientResponder clientResponder);

	public abstract int getStatus();

	public abstract void submit();

	public abstract ReportReader getReportReader();

	public abstract void setData(byte[] data);

	public abstract String getClientID();

	public abstract void setClientID(String clientID);

	public abstract void setTimeStamp(long timeStamp);

	public abstract long getTimeStamp();

	public abstract boolean isRedelivered();

	public abstract void setRedelivered(boolean redelivered);

	public abstract void setZipCompressedReport(boolean zipCompressedReport);

	public abstract boolean getZipCompressedReport();

	public abstract void setModelName(String modelName);

	public abstract String getModelName();

	public abstract void setFileServiceParameters(Map map);

	public abstract Map getFileServiceParameters();

	public abstract void setResources(List resources);

	public abstract List getResources();

	/**
	 * MessagesExceptionHelper picks its bundle by this locale; null falls back to the default
	 * locale.
	 */
	public abstract Locale getLocale();

	public abstract void setLocale(Locale locale);

	public abstract String getEncoding();

	public abstract void setEncoding(String encoding);
	
	public void setJmsFilter(String jmsFilter);
	
	public String getJmsFilter();
}
