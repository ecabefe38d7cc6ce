/*
 * Moves a pager's scrolled view to its first page and passes the change on as DO_SELECT events,
 * first to the pager's container and then from the pager itself. When that container is a slave
 * list, the slave's own container is also told to inspect the slave's current parent object. The
 * disabled and rendered checks are exact opposites, both read from the scrolled view's first-page
 * state.
 */
package fr.quanenix.agriculture.orion.action.pager;

import fr.quanenix.agriculture.o2.transaction.Transactional;
import fr.quanenix.agriculture.orion.Controller;
import fr.quanenix.agriculture.orion.action.NavigationAction;
import fr.quanenix.agriculture.orion.controller.list.SlaveListController;
import fr.quanenix.agriculture.orion.controller.pager.PagerController;
import fr.quanenix.agriculture.orion.event.ControllerEvent;
import fr.quanenix.agriculture.orion.view.ScrollableView;

/**
 * Affiche la première page d'un scrolleur.
 */
public class FirstPageAction extends NavigationAction {

    public FirstPageAction() {
        setOutcome(null);
    }

    @Transactional
    @Override
    public Object execute() throws Exception {
        ScrollableView scrolledView = getScrolledView();
        // The page moves before any event is sent, so DO_SELECT handlers run once the view is
        // already on its first page.
        scrolledView.firstPage();
        Controller controller = getController();
        Controller parentController = controller.getContainer();
        ControllerEvent controllerEvent = new ControllerEvent(parentController, "DO_SELECT", null);
        parentController.processControllerEvent(controllerEvent);
        controllerEvent = new ControllerEvent(controller, "DO_SELECT", null);
        controller.fireControllerEvent(controllerEvent);

        // si le parent est un slave alors dans ce cas l'action s'applique au grand parent
        if (parentController instanceof SlaveListController) {
            SlaveListController slaveListController = (SlaveListController) parentController;
            Object currentObject = slaveListController.getCurrentParentObject();
            Controller grandParentContoller = slaveListController.getContainer();
            // The event's source is the slave list itself, and its payload is the slave's current
            // parent object.
            controllerEvent = new ControllerEvent(controller.getContainer(), "inspect object", currentObject);
            grandParentContoller.processControllerEvent(controllerEvent);
        }
        return getOutcome();
    }

    @Transactional
    @Override
    public boolean isDisabled() {
        return getScrolledView().isOnFirstPage();
    }

    @Transactional
    @Override
    public boolean isRendered() {
        return !getScrolledView().isOnFirstPage();
    }

    protected ScrollableView getScrolledView() {
        // The cast holds only while this action is attached to a PagerController; any other
        // controller raises ClassCastException.
        PagerController scrollerController = (PagerController) getController();
        return scrollerController.getScrolledView();
    }
}
