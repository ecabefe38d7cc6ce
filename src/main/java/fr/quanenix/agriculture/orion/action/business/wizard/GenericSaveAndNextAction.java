package fr.quanenix.agriculture.orion.action.business.wizard;

import fr.quanenix.agriculture.o2.transaction.Transactional;
import fr.quanenix.agriculture.orion.Action;
import fr.quanenix.agriculture.orion.Controller;
import fr.quanenix.agriculture.orion.action.NavigationAction;
import fr.quanenix.agriculture.orion.action.business.SaveAction;
import fr.quanenix.agriculture.orion.event.ControllerEvent;
import fr.quanenix.agriculture.orion.navigation.FlowType;
import fr.quanenix.agriculture.orion.navigation.confirmation.PageWarningHandler;
import fr.quanenix.agriculture.orion.security.authorization.aop.ActionAspect;

/**
 * Save the actual object and display the next.
 */
public class GenericSaveAndNextAction extends NavigationAction {

    public GenericSaveAndNextAction() {

        // mise a jour outcome
        setOutcome(null);

        // gestion des warning
        if (getWarningHandler() == null) {
            setWarningHandler(new PageWarningHandler(null));
        }
    }

    /**
     * 
     * {@inheritDoc}
     * 
     */
    @Transactional
    @Override
    public Object execute() throws Exception {

        // The nested save uses this action's controller, and so do both events below.
        Controller controller = getController();
        Controller wController = controller;

        // On sauvegarde l'objet courant
        Action action = new SaveAction();
        action.setController(controller);
        ActionAspect.aspectOf().beforeExecuteAction(action);
        // The save outcome is ignored and no validation check follows, so the next-object events
        // fire whatever the save reported.
        action.execute();

        // On affiche l'objet suivant
        ControllerEvent ce = new ControllerEvent(wController, "next object", this);
        wController.processControllerEvent(ce);
        // The "save and next" event is always sent after "next object". The outcome then comes
        // from NavigationAction, not from the save.
        ce = new ControllerEvent(wController, "save and next", this);
        wController.processControllerEvent(ce);

        // on execute l'action classique (NavigationAction) pour recuperer
        // l'outcome
        Object out = super.execute();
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
