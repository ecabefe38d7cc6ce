/*
 * Button component that stores report id, format and target in JSF state and copies them into the
 * action ahead of the parent's attribute handling. Each apply step casts the action to
 * ParameterizableReportAction, so any other action type fails with ClassCastException. The report
 * id must be present, whereas format and target are copied only when non-null and otherwise leave
 * the action's existing values alone.
 */
package fr.quanenix.agriculture.orion.view.faces.standard.component.action.report;

import fr.quanenix.agriculture.orion.Action;
import fr.quanenix.agriculture.orion.action.report.ParameterizableReportAction;
import fr.quanenix.agriculture.orion.view.faces.standard.component.action.ButtonComponent;

import javax.faces.component.FacesComponent;

@FacesComponent("orion.component.ReportButton")
public class ReportButtonComponent extends ButtonComponent {
	protected static enum PropertyKeys {
		reportId, format, target
	}

	public String getReportId() {
		return (String) getStateHelper().eval(PropertyKeys.reportId);
	}

	public void setReportId(final String $reportId) {
		getStateHelper().put(PropertyKeys.reportId, $reportId);
	}

	public String getFormat() {
		return (String) getStateHelper().eval(PropertyKeys.format);
	}

	public void setFormat(final String $format) {
		getStateHelper().put(PropertyKeys.format, $format);
	}

	public String getTarget() {
		return (String) getStateHelper().eval(PropertyKeys.target);
	}

	public void setTarget(final String $target) {
		getStateHelper().put(PropertyKeys.target, $target);
	}

	@Override
	protected void applyAttributesToCommandAndAction(final Action $action) {
		// A missing report id throws first, so format, target and the parent step are then
		// skipped.
		applyReportIdToAction($action);
		applyFormatToAction($action);
		applyTargetToAction($action);
		super.applyAttributesToCommandAndAction($action);
	}

	protected final void applyReportIdToAction(final Action $action) {
		final ParameterizableReportAction parameterizableReportAction = (ParameterizableReportAction) $action;
		final String reportIdOnComponent = getReportId();

		if (reportIdOnComponent != null) {
			parameterizableReportAction.setReportId(reportIdOnComponent);
		} else {
			// Thrown when reportId is unset, whether as a literal or an expression.
			throw new IllegalStateException("ReportId is missing");
		}
	}

	protected final void applyFormatToAction(final Action $action) {
		final ParameterizableReportAction parameterizableReportAction = (ParameterizableReportAction) $action;
		final String formatOnComponent = getFormat();

		if (formatOnComponent != null) {
			parameterizableReportAction.setFormatClassName(formatOnComponent);
		}
	}

	protected final void applyTargetToAction(final Action $action) {
		final ParameterizableReportAction parameterizableReportAction = (ParameterizableReportAction) $action;
		final String targetOnComponent = getTarget();

		if (targetOnComponent != null) {
			// Passed on as a target class name as given, with no validation here.
			parameterizableReportAction.setTargetClassName(targetOnComponent);
		}
	}
}
