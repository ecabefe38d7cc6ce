/*
 * Moves a wizard forward one step by sending two controller events in a fixed order and then
 * returning the wizard base action's result.
 */
package fr.quanenix.agriculture.orion.action.navigation.wizard;

import fr.quanenix.agriculture.o2.transaction.Transactional;
import fr.quanenix.agriculture.orion.action.AbstractWizardAction;
import fr.quanenix.agriculture.orion.event.ControllerEvent;
import fr.quanenix.agriculture.orion.i18n.Messages;

/**
 * Passe à l'étape suivante du wizard.
 */
public class NextStepAction extends AbstractWizardAction {

    public NextStepAction() {
        // Outcome starts null here, while the previous-step action keeps whatever default the base
        // class gives.
        setOutcome(null);
        setLabel(Messages.getMessage("action.navigation.wizard.NextStepAction.label"));
        setTooltip(Messages.getMessage("action.navigation.wizard.NextStepAction.tooltip"));
        setIcon(Messages.getMessage("action.navigation.wizard.NextStepAction.icon"));
    }

    @Transactional
    @Override
    public Object execute() throws Exception {
        // PROCESS_RULES reaches the controller before "next step", so the controller handles the
        // rules event while it is still on the current step.
        ControllerEvent processRulecontrollerEvent = new ControllerEvent(getController(), "PROCESS_RULES", this);
        getController().processControllerEvent(processRulecontrollerEvent);
        ControllerEvent controllerEvent = new ControllerEvent(getController(), "next step", this);
        getController().processControllerEvent(controllerEvent);
        Object result = super.execute();
        return result;
    }
}
