package fr.quanenix.agriculture.orion.controller.report;

import fr.quanenix.agriculture.orion.controller.list.ListController;

/**
 * This list controller treats the by target list of reports configurations.
 */
public class ReportConfigurationsByTargetListController extends ListController
{
    public int getTargetsCount()
    {
        // The number of targets is the row count of the list model.
        return this.getListModel().getSize();
    }
}
