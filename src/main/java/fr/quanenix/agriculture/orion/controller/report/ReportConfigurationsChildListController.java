package fr.quanenix.agriculture.orion.controller.report;

import fr.quanenix.agriculture.orion.controller.list.ChildListController;
import fr.quanenix.agriculture.orion.report.configuration.ReportConfigurationsHolder;

import java.util.Collection;
import java.util.Collections;

/**
 * This controller concerns the list of ReportConfigurationsHolder's report configurations.
 * @see fr.quanenix.agriculture.orion.report.configuration.ReportConfigurationsHolder
 */
public class ReportConfigurationsChildListController extends ChildListController {
    /**
     * Gets the elements of this list.
     * @see fr.quanenix.agriculture.orion.controller.list.ChildListController#getElements()
     */
    protected Collection getElements() {
        Object parentObject = getParentObject();
        // A parent that is not a ReportConfigurationsHolder, or a null parent, yields the shared
        // immutable empty list instead of null, so the list shows no rows.
        Collection result = Collections.EMPTY_LIST;
        if (parentObject instanceof ReportConfigurationsHolder) {
            result = ((ReportConfigurationsHolder) parentObject).getReportConfigurations();
        }
        return result;
    }
}
