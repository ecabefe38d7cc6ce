/*
 * Supplies the data source for a named report, given a business search context; callers must
 * handle persistence errors and any other Exception.
 */
package fr.quanenix.agriculture.orion.report;

import fr.quanenix.agriculture.orion.context.BusinessSearchContext;
import fr.quanenix.agriculture.orion.persistence.PersistenceException;

public interface ReportDataSourceProvider {
	ReportDataSource getReportDataSource(String reportName, BusinessSearchContext context) throws PersistenceException, Exception;
}
