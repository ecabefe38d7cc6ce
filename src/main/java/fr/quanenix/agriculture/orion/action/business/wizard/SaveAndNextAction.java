/*
 * Deprecated wizard action that saves the current object through a nested SaveAction, then moves
 * the WizardController to the following object in its list. That object is selected and loaded
 * into the form model, the current index is advanced and a "save and next" event is fired. The
 * parent class's execute supplies the returned outcome. When no object follows, a localized
 * OrionRuntimeException is thrown.
 */
package fr.quanenix.agriculture.orion.action.business.wizard;

import fr.quanenix.agriculture.o2.transaction.Transactional;
import fr.quanenix.agriculture.orion.Action;
import fr.quanenix.agriculture.orion.OrionRuntimeException;
import fr.quanenix.agriculture.orion.action.AbstractWizardAction;
import fr.quanenix.agriculture.orion.action.business.SaveAction;
import fr.quanenix.agriculture.orion.controller.wizard.WizardController;
import fr.quanenix.agriculture.orion.event.ControllerEvent;
import fr.quanenix.agriculture.orion.i18n.Messages;
import fr.quanenix.agriculture.orion.navigation.FlowType;
import fr.quanenix.agriculture.orion.navigation.confirmation.PageWarningHandler;
import fr.quanenix.agriculture.orion.security.authorization.aop.ActionAspect;

import java.util.List;

/**
 * Saves the current object and displays the next one of a {@link WizardController}.
 */
@Deprecated
public class SaveAndNextAction extends AbstractWizardAction {

    /**
     * Label, tooltip and icon are read from message keys. A PageWarningHandler is installed only
     * if no handler exists.
     */
    public SaveAndNextAction() {

        // mise a jour outcome
        setOutcome(null);

        // mise a jour texte de l'action
        setLabel(Messages.getMessage("action.navigation.wizard.SaveAndNextAction.label"));
        setTooltip(Messages.getMessage("action.navigation.wizard.SaveAndNextAction.tooltip"));
        setIcon(Messages.getMessage("action.navigation.wizard.SaveAndNextAction.icon"));

        // gestion des warning
        if (getWarningHandler() == null) {
            setWarningHandler(new PageWarningHandler(null));
        }
    }

    /**
     * Do the save and return destination page.
     * 
     */
    @Transactional
    @Override
    public Object execute() throws Exception {

        // On sauvegarde l'objet courant
        Action action = new SaveAction();
        action.setController(getController());
        ActionAspect.aspectOf().beforeExecuteAction(action);
        // The save's result is discarded and the validation context is not read, so the move to
        // the next object happens whatever the save reported.
        action.execute();

        // On affiche l'objet suivant
        WizardController wc = (WizardController) getWizardController();
        List objects = wc.getObjects();
        int index = wc.getIndexCurrentObject();
        index++;
        // Example: with five objects and current index 3, index becomes 4 and the last object is
        // shown. With current index 4, index becomes 5, which is not below 5, so the else branch
        // throws.
        if (index < objects.size()) {
            Object object = objects.get(index);
            wc.getFormModel().clear();
            wc.getSelection().add(object);
            wc.getFormModel().setObject(object);
            // The index is stored only after the form holds the new object, keeping the index and
            // the displayed object in step.
            wc.setIndexCurrentObject(index);
            ControllerEvent ce = new ControllerEvent(wc, "save and next", this);
            wc.processControllerEvent(ce);
            // on execute l'action classique (NavigationAction) pour recuperer
            // l'outcome
            Object out = super.execute();
            return out;
        } else {
            // By the time this is thrown, the save above has already run.
            throw new OrionRuntimeException(Messages.getMessage("action.business.wizard.SaveAndNextAction.notNextElement"));
        }
    }

    /**
     * 
     * {@inheritDoc}
     * 
     */
    @Override
    public FlowType getFlowType() {
        return FlowType.START_WARNING_SUBFLOW;
    }
}
