package fr.quanenix.agriculture.ors;

/**
 * Représente la chaines de traitements des fichers en sorti d'un rapport.
 */
public interface ReportResultProcessor {
	
	/**
	 * Failures surface as ResultProcessingException, which carries the report itself.
	 */
	public void process(IReport report) throws ResultProcessingException;

}
