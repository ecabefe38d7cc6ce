/*
 * Hides the selected report configuration for the current user, then asks the controller to save
 * everything. execute first runs doSelect and then resolves the configuration through the
 * inherited getCurrentConfiguration. It sets the configuration's per-user visibility to false and
 * fires a "do save all" controller event with this action as its source. A configuration that is
 * not preference-able is rejected with a localized exception before anything is changed.
 */
package fr.quanenix.agriculture.orion.action.preference.report;

import fr.quanenix.agriculture.orion.Controller;
import fr.quanenix.agriculture.orion.OrionRuntimeException;
import fr.quanenix.agriculture.orion.event.ControllerEvent;
import fr.quanenix.agriculture.orion.i18n.Messages;
import fr.quanenix.agriculture.orion.report.configuration.ReportConfiguration;

/**
 * {@link AbstractReportPreferenceAction} for report configuration "hide".
 * 
 * @see ReportConfiguration#setVisibleForCurrentUser(boolean)
 */
public class HideReportConfigurationAction extends AbstractReportPreferenceAction {

    public HideReportConfigurationAction() {
        super();
        setLabel(Messages.getMessage("action.preference.report.HideReportConfigurationAction.label"));
        setTooltip(Messages.getMessage("action.preference.report.HideReportConfigurationAction.tooltip"));
    }

    /**
     * {@inheritDoc}
     * 
     * @see fr.quanenix.agriculture.orion.action.AbstractAction#execute()
     */
    @Override
    public Object execute() throws Exception {
        doSelect();

        ReportConfiguration currentConfiguration = getCurrentConfiguration();
        if (currentConfiguration.isMetadataPreferenceable()) {
            // The flag is changed before the event is built, so any handler of "do save all"
            // already sees the hidden state.
            currentConfiguration.setVisibleForCurrentUser(false);
            Controller controller = getController();
            ControllerEvent event = new ControllerEvent(controller, "do save all", this);
            controller.processControllerEvent(event);
        } else {
            // Nothing is modified on this path, and no outcome is returned.
            throw new OrionRuntimeException(Messages
                    .getMessage("action.preference.report.HideReportConfigurationAction.unauthorizeModificationMsg"));
        }

        return getOutcome();
    }
}
