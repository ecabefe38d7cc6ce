package fr.quanenix.agriculture.orion.factory;

import fr.quanenix.agriculture.orion.Factory;
import fr.quanenix.agriculture.orion.report.ReportService;

import java.util.Properties;

/**
 * Service factory interface.
 */
public interface ReportServiceFactory extends Factory {

    /**
     * Builds a new report service; any failure while creating it surfaces as a checked Exception.
     */
    ReportService createReportService() throws Exception;
    /**
     * Gets the properties.
     * 
     * @return the properties
     */
    Properties getProperties();

}
