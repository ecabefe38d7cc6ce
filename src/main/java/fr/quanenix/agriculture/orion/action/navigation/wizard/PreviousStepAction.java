/*
 * Moves a wizard back one step by sending a single "previous step" event to the controller and
 * then returning the wizard base action's result.
 */
package fr.quanenix.agriculture.orion.action.navigation.wizard;

import fr.quanenix.agriculture.o2.transaction.Transactional;
import fr.quanenix.agriculture.orion.action.AbstractWizardAction;
import fr.quanenix.agriculture.orion.event.ControllerEvent;
import fr.quanenix.agriculture.orion.i18n.Messages;

/**
 * Passe à l'étape précédente du wizard.
 */
public class PreviousStepAction extends AbstractWizardAction {

    public PreviousStepAction() {
        setLabel(Messages.getMessage("action.navigation.wizard.PreviousStepAction.label"));
        setTooltip(Messages.getMessage("action.navigation.wizard.PreviousStepAction.tooltip"));
        setIcon(Messages.getMessage("action.navigation.wizard.PreviousStepAction.icon"));
    }

    @Transactional
    @Override
    public Object execute() throws Exception {
        // No PROCESS_RULES event is sent first, unlike the next-step action, so stepping back is
        // handled without that rules event.
        ControllerEvent controllerEvent = new ControllerEvent(getController(), "previous step", this);
        getController().processControllerEvent(controllerEvent);
        Object result = super.execute();
        return result;
    }
}
