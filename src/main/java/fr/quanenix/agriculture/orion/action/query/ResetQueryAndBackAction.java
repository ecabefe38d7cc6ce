/*
 * Clears the query of the controller that navigated to the current one, then performs the back
 * navigation. The source controller comes from the navigation context's transition stack, so the
 * reset reaches the previous screen's controller, not the current one.
 */
package fr.quanenix.agriculture.orion.action.query;

import fr.quanenix.agriculture.orion.Controller;
import fr.quanenix.agriculture.orion.action.navigation.BackAction;
import fr.quanenix.agriculture.orion.controller.QueryFormControllerInterface;
import fr.quanenix.agriculture.orion.event.ControllerEvent;
import fr.quanenix.agriculture.orion.i18n.Messages;
import fr.quanenix.agriculture.orion.navigation.NavigationContext;

/**
 * Vide la requête du controller appelant puis revient à l'écran précédent.
 * 
 */
public class ResetQueryAndBackAction extends BackAction {
    
    /**
     * définition du serialVersionUID.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Default constructor.
     */
    public ResetQueryAndBackAction() {
        setLabel(Messages.getMessage("action.query.ResetQueryAndBackAction.label"));
        setTooltip(Messages.getMessage("action.query.ResetQueryAndBackAction.tooltip"));
        setIcon(Messages.getMessage("action.query.ResetQueryAndBackAction.icon"));
    }
    
    /**
     * {@inheritDoc}
     * 
     * @see fr.quanenix.agriculture.orion.action.navigation.BackAction#execute()
     */
    @Override
    public Object execute() throws Exception {
        Controller controller = 
            getController(); 
        NavigationContext navigationContext = 
            controller.getNavigationContext();
        Controller sourceController = 
            navigationContext.getTransitionStack().getLastSourceController();
        // Only query-form controllers receive the reset event; any other source, or a null one, is
        // skipped and navigation still proceeds.
        if (sourceController instanceof QueryFormControllerInterface) {
            // demande au controller appelant de vider sa requête.
            ControllerEvent CEevent = new ControllerEvent(
                sourceController,
                "reset qfc query",
                null);
            
            sourceController.processControllerEvent(CEevent);
        }
        // The reset event is dispatched before navigating back, and the parent's result is
        // returned.
        return super.execute();
    }
}
