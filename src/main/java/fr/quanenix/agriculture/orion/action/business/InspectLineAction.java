package fr.quanenix.agriculture.orion.action.business;

import fr.quanenix.agriculture.o2.transaction.Transactional;
import fr.quanenix.agriculture.orion.Controller;
import fr.quanenix.agriculture.orion.action.ListAction;
import fr.quanenix.agriculture.orion.event.ControllerEvent;
import fr.quanenix.agriculture.orion.event.Events;

/**
 * Consultation d'une ligne d'une liste : le lien de la ligne demande à la liste d'inspecter l'objet de cette ligne
 * ({@value Events#DO_INSPECT_OBJECT}) ; la liste le sélectionne, marque la ligne et l'annonce
 * ({@value Events#OBJECT_INSPECTED}) à ses écouteurs, dont la fiche esclave qui l'affiche. La page reste affichée.
 */
public class InspectLineAction extends ListAction {

    private static final long serialVersionUID = 1L;

    public InspectLineAction() {
        // A null outcome keeps the current page displayed after the line is inspected.
        setOutcome(null);
    }

    @Transactional
    @Override
    public Object execute() throws Exception {
        Controller controller = getController();
        // la ligne du lien, non la première ligne cochée
        Object line = getListController().getListModel().getObjectAt(getListController().getListView().getEditedRow());
        // The list controller selects, marks and announces the object. This action only passes the
        // line as the event's data.
        controller.processControllerEvent(new ControllerEvent(controller, Events.DO_INSPECT_OBJECT, line));
        return getOutcome();
    }

    @Override
    public boolean createsTransition() {
        // The page does not change, so no transition is recorded for this click.
        return false;
    }
}
