package fr.quanenix.agriculture.orion.controller.report;

import fr.quanenix.agriculture.o2.transaction.Transactional;
import fr.quanenix.agriculture.orion.Controller;
import fr.quanenix.agriculture.orion.OrionRuntimeException;
import fr.quanenix.agriculture.orion.action.preference.report.CreateCustomReportConfigurationAction;
import fr.quanenix.agriculture.orion.event.ControllerEvent;
import fr.quanenix.agriculture.orion.event.ControllerListener;
import fr.quanenix.agriculture.orion.i18n.Messages;
import fr.quanenix.agriculture.orion.navigation.NavigationContext;
import fr.quanenix.agriculture.orion.navigation.Transition;
import fr.quanenix.agriculture.orion.report.configuration.CustomReportConfiguration;
import fr.quanenix.agriculture.orion.report.configuration.ReportConfiguration;

import java.util.Collection;
import java.util.Collections;

/**
 * This ControllerListener provides an action suporting controller with a behavior for duplicating the selected report configuration.
 */
public class ReportConfigurationListControllerListener implements ControllerListener {
    /**
     * Implementation of the ControllerListener interface.
     * @see fr.quanenix.agriculture.orion.event.ControllerListener#processControllerEvent(fr.quanenix.agriculture.orion.event.ControllerEvent)
     */
    @Transactional
    public void processControllerEvent(ControllerEvent controllerEvent) throws Exception {
        Controller controller = controllerEvent.getSourceController();
    	Object target = controllerEvent.getTarget();
        String eventType = controllerEvent.getType();
        // Reacts only after the action has run, and only to that exact action class. A subclass of
        // CreateCustomReportConfigurationAction does not match.
        if ("after action execution".equals(eventType) && CreateCustomReportConfigurationAction.class.equals(target.getClass())) {
            ReportConfiguration selectedConfiguration = getSelectedConfiguration(controller);
            // A configuration whose metadata is not preferenceable may not be duplicated. The
            // exception stops the handling of this event.
            if (! selectedConfiguration.isMetadataPreferenceable()) {
                throw new OrionRuntimeException(Messages.getMessage("controller.report.ReportConfigurationListControllerListener.unauthorizedDuplicate"));
            } else {
                CustomReportConfiguration newConfiguration = selectedConfiguration.duplicate();
                // The copy keeps the source label with a localized suffix appended.
                newConfiguration.setLabel(selectedConfiguration.getLabel() + Messages.getMessage("controller.report.ReportConfigurationListControllerListener.copy"));
                NavigationContext navigationContext = controller.getNavigationContext();
                Transition currentTransition = navigationContext.getTransitionStack().getLastTransition();
                // Replacing the last transition's selection makes the copy, not the source, the
                // object carried to the next view.
                currentTransition.setSelection(Collections.singletonList(newConfiguration));
            }
        }
    }
    
    /**
     * Returns the selection of the given controller which is assumed to be a selection of ReportConfiguration.
     * @param controller the controller to return the selection of
     * @return the selected report configuration
     * @throws Exception <ul><li>if the selection is empty</li>
     *                       <li>if the elements of the selection are not ReportConfiguration instences</li></ul>
     */
    protected ReportConfiguration getSelectedConfiguration(Controller controller) throws Exception {
        // Only the first element counts. A null or empty selection, or a first element that is not
        // a ReportConfiguration, ends in the selectOnReport error.
        Collection selection = controller.getSelection();
        if (selection != null && !selection.isEmpty()) {
            Object selectedObject = selection.iterator().next();
            if (selectedObject instanceof ReportConfiguration) {
                return (ReportConfiguration) selectedObject;
            }
        }
        throw new OrionRuntimeException(Messages.getMessage("controller.report.ReportConfigurationListControllerListener.selectOnReport"));
    }
}
