package fr.quanenix.agriculture.ors;

/** 
 *  Représente la chaine de traitement d'une erreur
 */
public interface ReportErrorProcessor {
	/**
	 * Accepts any AbstractUserException subtype, not only fatal ones.
	 */
	void process(AbstractUserException fatalReportingException);		 	
}
