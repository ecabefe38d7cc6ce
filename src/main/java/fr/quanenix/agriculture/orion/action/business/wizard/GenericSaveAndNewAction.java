/*
 * Saves the controller's current object through a nested SaveAction. When the validation context
 * then holds no errors or warnings that must be cared about, it fires a "start new object" event
 * and then a "save and new" event on the same controller and returns null. Otherwise it returns
 * the save's outcome unchanged.
 */
package fr.quanenix.agriculture.orion.action.business.wizard;

import fr.quanenix.agriculture.o2.transaction.Transactional;
import fr.quanenix.agriculture.orion.Action;
import fr.quanenix.agriculture.orion.Controller;
import fr.quanenix.agriculture.orion.action.NavigationAction;
import fr.quanenix.agriculture.orion.action.business.SaveAction;
import fr.quanenix.agriculture.orion.context.BusinessContext;
import fr.quanenix.agriculture.orion.context.ValidationContext;
import fr.quanenix.agriculture.orion.event.ControllerEvent;
import fr.quanenix.agriculture.orion.navigation.FlowType;
import fr.quanenix.agriculture.orion.navigation.confirmation.PageWarningHandler;
import fr.quanenix.agriculture.orion.security.authorization.aop.ActionAspect;

/**
 * Save the actual object and create a new empty one.
 */
public class GenericSaveAndNewAction extends NavigationAction {

    /**
     * Clears the outcome, and installs a PageWarningHandler only when no warning handler is
     * already set.
     */
    public GenericSaveAndNewAction() {

        // mise a jour outcome
        setOutcome(null);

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

        Controller controller = getController();

        // On sauvegarde l'objet courant
        Action action = new SaveAction();
        action.setController(controller);
        // The aspect's before-execute hook is called by hand on the nested save, before the save's
        // own execute.
        ActionAspect.aspectOf().beforeExecuteAction(action);
        Object saveOutcome = action.execute();

        // On ajoute un nouvel objet
        Object out = saveOutcome;
        ValidationContext vc = BusinessContext.getCurrentValidationContext();
        // Reads the validation context the save has just filled. Errors or warnings that must be
        // cared about mean no new object is started and the save outcome is kept.
        if (!vc.containsErrorsOrWarningsAndMustCare()) {
            ControllerEvent ce = new ControllerEvent(controller, "start new object", this);
            controller.processControllerEvent(ce);
            ce = new ControllerEvent(controller, "save and new", this);
            controller.processControllerEvent(ce);
            out = null;
        }

        return out;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public FlowType getFlowType() {
        // on est dans un start-subflow
        return FlowType.START_WARNING_SUBFLOW;
    }
}
