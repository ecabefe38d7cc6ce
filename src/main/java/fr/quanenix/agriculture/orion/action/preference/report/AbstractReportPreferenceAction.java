package fr.quanenix.agriculture.orion.action.preference.report;

import fr.quanenix.agriculture.orion.OrionRuntimeException;
import fr.quanenix.agriculture.orion.action.BusinessAction;
import fr.quanenix.agriculture.orion.i18n.Messages;
import fr.quanenix.agriculture.orion.report.configuration.ReportConfiguration;

import java.util.Collection;

/**
 * Abstract action for report configuration.
 * 
 */
public abstract class AbstractReportPreferenceAction extends BusinessAction {

    /**
     * for get the current configuration selected element in the controller
     * 
     * @return current configuration selected element
     * @throws Exception
     *             if problem or if no report configuration is selected.
     */
    protected ReportConfiguration getCurrentConfiguration() throws Exception {
        // Stays null unless the first selected element is a ReportConfiguration; the check below
        // turns every other case into an exception.
        ReportConfiguration reportConfiguration = null;

        Collection selection = getController().getSelection();
        if (selection != null && !selection.isEmpty()) {
            // Only the first selected element is examined; any further selected elements are
            // ignored.
            Object selectedObject = selection.iterator().next();
            if (selectedObject instanceof ReportConfiguration) {
                reportConfiguration = (ReportConfiguration) selectedObject;
            }
        }
        // Reached for a null selection, an empty one, or a first element of another type, so
        // callers never receive null.
        if (reportConfiguration == null) {
            throw new OrionRuntimeException(Messages
                    .getMessage("action.preference.report.AbstractReportPreferenceAction.selectReportMsg"));
        }
        return reportConfiguration;
    }

}
