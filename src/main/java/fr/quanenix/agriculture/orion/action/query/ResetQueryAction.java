package fr.quanenix.agriculture.orion.action.query;

import fr.quanenix.agriculture.orion.Controller;
import fr.quanenix.agriculture.orion.action.BusinessAction;
import fr.quanenix.agriculture.orion.controller.QueryFormPreferenceController;
import fr.quanenix.agriculture.orion.controller.form.QueryFormController;
import fr.quanenix.agriculture.orion.event.ControllerEvent;
import fr.quanenix.agriculture.orion.i18n.Messages;

/**
 * Vide la requête métier.
 * 
 */
public class ResetQueryAction extends BusinessAction {
    
    /**
     * définition du serialVersionUID.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Default constructor.
     */
    public ResetQueryAction() {
        setLabel(Messages.getMessage("action.query.ResetQueryAction.label"));
        setTooltip(Messages.getMessage("action.query.ResetQueryAction.tooltip"));
        setIcon(Messages.getMessage("action.query.ResetQueryAction.icon"));
    }

    /**
     * {@inheritDoc}
     * 
     * @see fr.quanenix.agriculture.orion.action.BusinessAction#execute()
     */
    @Override
    public Object execute() throws Exception {
        // réinitialisation de la requête
        Controller controller = getController();

        // The reset event goes to any controller type, but only the two query-form types below
        // rerun the emptied query.
        ControllerEvent CEevent = new ControllerEvent(
                controller,
                "reset qfc query",
                null);
        controller.processControllerEvent(CEevent);
        
        // relance la requête vidée sur les controllers de type query-form
        if (controller instanceof QueryFormController
            || controller instanceof QueryFormPreferenceController ) {
            // Sent after the reset so the forced query evaluates the emptied criteria.
            CEevent = new ControllerEvent(
                controller,
                "do force query",
                null);
            controller.processControllerEvent(CEevent);
        } // Autres fdm ou autres controller QFC ?

        // Empêche l'action de passer au controller précédent.
        return null;
    }
}
