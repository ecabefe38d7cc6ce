package fr.quanenix.agriculture.orion.report.processor;

import fr.quanenix.agriculture.orion.report.Engine;
import fr.quanenix.agriculture.orion.report.Report;
import fr.quanenix.agriculture.orion.report.ReportException;

/**
 * Define an interface for processing a report.
 * <p>
 * 
 * Such a processor is responsible of the whole processing chain. From data
 * source building to the report final contents and storage.
 * <p>
 * 
 * We can define two main operations on a report processor : build the report
 * and store the report.
 * <p>
 * 
 * We can distinguish between both steps, we can distinguish by storing
 * intermediate contents somewhere before storing the final contents in its
 * expected location. But a specific processor can choose not to store anything
 * in order to logically distinguish that both steps can't be processed
 * independently.
 * <p>
 */
public interface ReportProcessor {

	/**
	 * Do the whole processing from data source building through data storing to
	 * a final storage location.
	 * 
	 * @throws ReportException
	 */
	public void process() throws ReportException;

	/**
	 * Registers a handler of the type that is called in response to a processing run triggered by
	 * this processor.
	 */
	public void addResponseHandler(ReportProcessorResponseHandler responseHandler);

    /**
     * Returns the engine this processor works with.
     */
    public Engine getEngine();
    
    /**
     * Returns the report this processor builds and stores.
     */
    public Report getReport();

}
