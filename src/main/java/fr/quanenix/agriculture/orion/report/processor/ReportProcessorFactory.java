package fr.quanenix.agriculture.orion.report.processor;

import fr.quanenix.agriculture.o2.kernel.Configurable;
import fr.quanenix.agriculture.o2.kernel.Disposable;
import fr.quanenix.agriculture.o2.kernel.Extensible;
import fr.quanenix.agriculture.orion.metadata.report.ReportMetadata;
import fr.quanenix.agriculture.orion.report.ReportDataSource;
import fr.quanenix.agriculture.orion.report.ReportException;
import fr.quanenix.agriculture.orion.report.configuration.ReportConfiguration;

/**
 * Builds report processors and also takes part in the kernel's configure, dispose and extend
 * cycle.
 */
public interface ReportProcessorFactory extends Configurable, Disposable, Extensible{

	/**
	 * Returns a report processor
	 * 
	 * @param reportMetadata
	 *            the report metada
	 * @param dataSource
	 *            the data source
	 * @return the report processor
	 */
	public ReportProcessor createProcessor(ReportMetadata reportMetadata, ReportDataSource dataSource, ReportProcessorParameters reportProcessorParameters) throws ReportException;

	/**
	 * Returns a report processor
	 * 
	 * @param reportconfiguration
	 *            the report configuration
	 * @param dataSource
	 *            the data source
	 * @return the report processor
	 */
	public ReportProcessor createProcessor(ReportConfiguration reportconfiguration, ReportDataSource dataSource, ReportProcessorParameters reportProcessorParameters) throws ReportException;

}
