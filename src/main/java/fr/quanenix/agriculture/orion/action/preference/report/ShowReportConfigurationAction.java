/*
 * Makes the selected report configuration visible again for the current user, then asks the
 * controller to save everything. execute runs doSelect and resolves the configuration through the
 * inherited getCurrentConfiguration. It sets the configuration's per-user visibility to true and
 * fires a "do save all" controller event with this action as its source. A configuration that is
 * not preference-able is refused with a localized exception and left untouched.
 */
package fr.quanenix.agriculture.orion.action.preference.report;

import fr.quanenix.agriculture.orion.Controller;
import fr.quanenix.agriculture.orion.OrionRuntimeException;
import fr.quanenix.agriculture.orion.event.ControllerEvent;
import fr.quanenix.agriculture.orion.i18n.Messages;
import fr.quanenix.agriculture.orion.report.configuration.ReportConfiguration;

/**
 * {@link AbstractReportPreferenceAction} for report configuration "show".
 * 
 * @see ReportConfiguration#setVisibleForCurrentUser(boolean)
 */
public class ShowReportConfigurationAction extends AbstractReportPreferenceAction {

    public ShowReportConfigurationAction() {
        super();
        setLabel(Messages.getMessage("action.preference.report.ShowReportConfigurationAction.label"));
        setTooltip(Messages.getMessage("action.preference.report.ShowReportConfigurationAction.tooltip"));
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
            // Visibility is set before the event is fired, so any handler of "do save all" already
            // sees the configuration as visible.
            currentConfiguration.setVisibleForCurrentUser(true);
            Controller controller = getController();
            ControllerEvent event = new ControllerEvent(controller, "do save all", this);
            controller.processControllerEvent(event);
        } else {
            // This path throws instead of returning, so the caller gets no outcome and the
            // configuration keeps its previous visibility.
            throw new OrionRuntimeException(Messages
                    .getMessage("action.preference.report.ShowReportConfigurationAction.unauthorizedModificationMsg"));
        }

        return getOutcome();
    }
}
