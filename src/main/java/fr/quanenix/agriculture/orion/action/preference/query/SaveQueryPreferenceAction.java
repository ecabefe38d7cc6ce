/*
 * Saves a query preference edited in a form controller, with an optional check that its name is
 * unique. When the validation context requires rule messages, the view's values are first pushed
 * into the query through a controller event. The name rule then runs unless the model object asks
 * for a forced update. An error report aborts with a RuleException, a warning report is queued in
 * the validation context instead of saving, and otherwise a save event goes to the controller.
 */
package fr.quanenix.agriculture.orion.action.preference.query;

import fr.quanenix.agriculture.o2.transaction.Transactional;
import fr.quanenix.agriculture.orion.action.business.SaveAction;
import fr.quanenix.agriculture.orion.context.BusinessContext;
import fr.quanenix.agriculture.orion.controller.QueryFormPreferenceController;
import fr.quanenix.agriculture.orion.event.ControllerEvent;
import fr.quanenix.agriculture.orion.message.RuleReport;
import fr.quanenix.agriculture.orion.preference.query.QueryPreferenceModelObject;
import fr.quanenix.agriculture.orion.preference.query.QueryPreferenceNameUnicityRule;
import fr.quanenix.agriculture.orion.rule.RuleException;

@Deprecated
public class SaveQueryPreferenceAction extends SaveAction {

	@Override
	@Transactional
	public Object execute() throws Exception {
		QueryFormPreferenceController queryFormPreferenceCtrl = (QueryFormPreferenceController) getController();
		QueryPreferenceModelObject queryPreferenceModelObject = queryFormPreferenceCtrl.getQueryFormModel().getQueryPreferenceModelObject();
		if (BusinessContext.getCurrentValidationContext().isMustCheckRuleMessage()) {
			ControllerEvent controllerEvent = new ControllerEvent(queryFormPreferenceCtrl, "update query from view", this);
			queryFormPreferenceCtrl.processControllerEvent(controllerEvent);
		}
		// test si le nom ne entre en conflit avec un autre nom
		RuleReport report = null;
		// forceUpdate is unboxed in the next test, so a null value would throw
		// NullPointerException.
		Boolean forceUpdate = queryPreferenceModelObject.isForceUpdate();
		if (!forceUpdate && BusinessContext.getCurrentValidationContext().isMustCheckRuleMessage()) {
			report = validateName(queryPreferenceModelObject);
		}
		// A null report, meaning the check was skipped, falls through to the save branch.
		if ((report != null) && (report.containsError())) {
			throw new RuleException(report);
		} else if ((report != null) && (report.containsWarning())) {
			// Nothing is saved on this path; the warnings are only added to the validation
			// context.
			BusinessContext.getCurrentValidationContext().addRuleReport(report);
		} else {
			ControllerEvent controllerEvent = new ControllerEvent(queryFormPreferenceCtrl, "save query preference from view", this);
			queryFormPreferenceCtrl.processControllerEvent(controllerEvent);
		}
		// Runs on both the warning path and the save path.
		processValidationContext();
		return getOutcome();
	}

	@Transactional
	protected RuleReport validateName(QueryPreferenceModelObject queryPreferenceModelObject) {
		RuleReport report;
		QueryPreferenceNameUnicityRule nameUnicityRule = new QueryPreferenceNameUnicityRule();
		report = nameUnicityRule.validate(queryPreferenceModelObject);
		return report;
	}
}
