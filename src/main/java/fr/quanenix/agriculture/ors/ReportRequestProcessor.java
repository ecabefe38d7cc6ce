package fr.quanenix.agriculture.ors;

/** 
 *  Représentation de la chaine de traitement des requetes
 */
public interface ReportRequestProcessor {
	void init();
	/**
	 * Produces the IReport for one request, or throws to reject it.
	 */
	IReport process(ReportRequest request) throws InvalidRequestException, InternalRequestProcessingException;
	void destroy();		 	
}
