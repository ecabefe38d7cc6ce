package fr.quanenix.agriculture.orion.action.pager;

import fr.quanenix.agriculture.o2.transaction.Transactional;
import fr.quanenix.agriculture.orion.Controller;
import fr.quanenix.agriculture.orion.action.NavigationAction;
import fr.quanenix.agriculture.orion.event.ControllerEvent;
import fr.quanenix.agriculture.orion.event.Events;

/**
 * Choix du nombre de lignes par page d'une liste : l'action d'une ligne du choix (composant rowsPerPageController)
 * demande à son contrôleur ({@code RowsPerPageController}) d'appliquer le nombre de la ligne cliquée
 * ({@value Events#UPDATE_ROWS_PER_PAGE}) ; la liste revient à sa première page. La page reste affichée.
 */
public class RowsPerPageAction extends NavigationAction {

    private static final long serialVersionUID = 1L;

    public RowsPerPageAction() {
        // A null outcome keeps the same page displayed after the new page size is applied.
        setOutcome(null);
    }

    @Transactional
    @Override
    public Object execute() throws Exception {
        Controller controller = getController();
        // The event carries no data, so this action does not pass the number of rows itself.
        controller.processControllerEvent(new ControllerEvent(controller, Events.UPDATE_ROWS_PER_PAGE, null));
        return getOutcome();
    }

    @Override
    public boolean createsTransition() {
        // The page does not change, so no transition is recorded.
        return false;
    }
}
