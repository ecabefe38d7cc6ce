package fr.quanenix.agriculture.ors;

/** 
 *  Représentation de la chaine de traitement des requetes
 */
public interface ReportRequestPreProcessor {
	void init();
	/**
	 * No return value: it works on the request in place or throws.
	 */
	void process(ReportRequest request) throws InvalidRequestException, InternalRequestProcessingException;
	void destroy();		 	
}
