/*
 * Deprecated wizard action that saves the current object through a nested SaveAction and, if
 * validation allows, builds the next object itself. On success it clears the wizard form model,
 * creates an object through the business DAO, adds it to the selection, loads it into the form,
 * fires a "save and new" event and returns null. When validation reports errors or warnings that
 * must be cared about, it returns the save's outcome instead.
 */
package fr.quanenix.agriculture.orion.action.business.wizard;

import fr.quanenix.agriculture.o2.transaction.Transactional;
import fr.quanenix.agriculture.orion.Action;
import fr.quanenix.agriculture.orion.action.AbstractWizardAction;
import fr.quanenix.agriculture.orion.action.business.SaveAction;
import fr.quanenix.agriculture.orion.context.BusinessContext;
import fr.quanenix.agriculture.orion.context.ValidationContext;
import fr.quanenix.agriculture.orion.controller.wizard.WizardController;
import fr.quanenix.agriculture.orion.event.ControllerEvent;
import fr.quanenix.agriculture.orion.i18n.Messages;
import fr.quanenix.agriculture.orion.navigation.FlowType;
import fr.quanenix.agriculture.orion.navigation.confirmation.PageWarningHandler;
import fr.quanenix.agriculture.orion.security.authorization.aop.ActionAspect;

/**
 * Creates and enter the new object.
 */
@Deprecated
public class SaveAndNewAction extends AbstractWizardAction {

    /**
     * Label, tooltip and icon come from message keys. The warning handler is set only if none
     * exists yet.
     */
    public SaveAndNewAction() {

        // mise a jour outcome
        setOutcome(null);

        // mise a jour texte de l'action
        setLabel(Messages.getMessage("action.navigation.wizard.SaveAndNewAction.label"));
        setTooltip(Messages.getMessage("action.navigation.wizard.SaveAndNewAction.tooltip"));
        setIcon(Messages.getMessage("action.navigation.wizard.SaveAndNewAction.icon"));

        // gestion des warning
        if (getWarningHandler() == null) {
            setWarningHandler(new PageWarningHandler(null));
        }
    }

    /**
     * {@inheritDoc}
     */
    @Transactional
    @Override
    public Object execute() throws Exception {

        // On sauvegarde l'objet courant
        Action action = new SaveAction();
        action.setController(getController());
        // The nested save runs with no warning handler of its own.
        action.setWarningHandler(null);
        ActionAspect.aspectOf().beforeExecuteAction(action);
        Object saveOutcome = action.execute();

        // On ajoute un nouvel objet
        Object out = saveOutcome;
        ValidationContext vc = BusinessContext.getCurrentValidationContext();
        // Errors or warnings that must be cared about leave the saved object in place and return
        // the save outcome as is.
        if (!vc.containsErrorsOrWarningsAndMustCare()) {
            WizardController wc = (WizardController) getWizardController();
            // The order is: clear the form model, create the object with a fresh BusinessContext
            // for the wizard's business class, add it to the selection, then make it the form's
            // object.
            wc.getFormModel().clear();
            BusinessContext bc = wc.createBusinessContext(BusinessContext.class);
            Object object = wc.getBusinessDao().create(bc, wc.getBusinessClass());
            wc.getSelection().add(object);
            wc.getFormModel().setObject(object);
            ControllerEvent ce = new ControllerEvent(wc, "save and new", this);
            wc.processControllerEvent(ce);
            out = null;
        }
        return out;
    }

    /**
     * 
     * {@inheritDoc}
     * 
     */
    @Override
    public FlowType getFlowType() {
        // on est dans un start-subflow
        return FlowType.START_WARNING_SUBFLOW;
    }
}
