package fr.quanenix.agriculture.orion.report.configuration;

import java.util.Collection;

/**
 * Conteneur de descriptif de rapports.
 */
public interface ReportConfigurationsHolder {

    /**
     * @return La collection de descriptif de rapports.
     */
    Collection getReportConfigurations();
}
