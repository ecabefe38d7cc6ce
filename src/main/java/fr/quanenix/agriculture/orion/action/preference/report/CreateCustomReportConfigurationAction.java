/*
 * Checks that the selected report configuration accepts preference metadata and, if it does,
 * returns the action's outcome without changing any data. The selection is resolved through the
 * inherited getCurrentConfiguration, which throws when nothing is selected or when the first
 * selected object is not a ReportConfiguration.
 */
package fr.quanenix.agriculture.orion.action.preference.report;

import fr.quanenix.agriculture.orion.OrionRuntimeException;
import fr.quanenix.agriculture.orion.i18n.Messages;
import fr.quanenix.agriculture.orion.report.configuration.ReportConfiguration;

/**
 * Action to create custom report configuration from generic report
 * configuration.
 */
public class CreateCustomReportConfigurationAction extends AbstractReportPreferenceAction {

    public CreateCustomReportConfigurationAction() {
        super();
        setLabel(Messages.getMessage("action.preference.report.CreateCustomReportConfigurationAction.label"));
        setTooltip(Messages.getMessage("action.preference.report.CreateCustomReportConfigurationAction.tooltip"));
    }

    /**
     * {@inheritDoc}
     * 
     * @see fr.quanenix.agriculture.orion.action.AbstractAction#execute()
     */
    @Override
    public Object execute() throws Exception {

        // The selection is read only after doSelect returns.
        doSelect();

        ReportConfiguration currentConfiguration = getCurrentConfiguration();
        // A configuration that is not preference-able cannot be duplicated, so the localized
        // message is thrown as an OrionRuntimeException instead of returning an outcome.
        if (currentConfiguration.isMetadataPreferenceable()) {
            return getOutcome();
        } else {
            throw new OrionRuntimeException(Messages
                    .getMessage("action.preference.report.CreateCustomReportConfigurationAction.ImpossibleDuplicateMsg"));
        }
    }
}
