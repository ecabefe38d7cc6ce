/*
 * Moves a pager's scrolled view to a page number read from the pager's own list view. It then
 * sends the same DO_SELECT events as the first-page action, plus a "goto page" event to the pager.
 * When the container is a slave list, the slave's own container is told to inspect the slave's
 * current parent object. The tooltip appends that same page index, computed again on each call.
 */
package fr.quanenix.agriculture.orion.action.pager;

import fr.quanenix.agriculture.o2.transaction.Transactional;
import fr.quanenix.agriculture.orion.Controller;
import fr.quanenix.agriculture.orion.action.NavigationAction;
import fr.quanenix.agriculture.orion.controller.list.SlaveListController;
import fr.quanenix.agriculture.orion.controller.pager.PagerController;
import fr.quanenix.agriculture.orion.event.ControllerEvent;
import fr.quanenix.agriculture.orion.i18n.Messages;
import fr.quanenix.agriculture.orion.view.ListView;
import fr.quanenix.agriculture.orion.view.ScrollableView;
import fr.quanenix.agriculture.orion.view.ViewNotAvailableException;

/**
 * Permet de sélectionner directement la page d'un scrolleur.
 */
public class GoPageAction extends NavigationAction {

    public GoPageAction() {
        setOutcome(null);
    }

    @Transactional
    @Override
    public Object execute() throws Exception {
        ScrollableView scrolledView = getScrolledView();
        // The page number comes from getPageIndex, so an unavailable view sends the scrolled view
        // to page 0.
        scrolledView.setPageIndex(getPageIndex());
        Controller controller = getController();
        Controller parentController = controller.getContainer();
        ControllerEvent controllerEvent = new ControllerEvent(parentController, "DO_SELECT", null);
        parentController.processControllerEvent(controllerEvent);
        controllerEvent = new ControllerEvent(controller, "DO_SELECT", null);
        controller.fireControllerEvent(controllerEvent);
        // This event goes to the pager controller itself, with the container as its source, after
        // both DO_SELECT events have been sent.
        controller.processControllerEvent(new ControllerEvent(controller.getContainer(), "goto page", null));

        // si le parent est un slave alors dans ce cas l'action s'applique au grand parent
        if (parentController instanceof SlaveListController) {
            SlaveListController slaveListController = (SlaveListController) parentController;
            Object currentObject = slaveListController.getCurrentParentObject();
            Controller grandParentContoller = slaveListController.getContainer();
            controllerEvent = new ControllerEvent(controller.getContainer(), "inspect object", currentObject);
            grandParentContoller.processControllerEvent(controllerEvent);
        }
        return getOutcome();
    }

    protected int getPageIndex() {
        PagerController scrollerController = (PagerController) getController();
        ListView scrollerView = (ListView) scrollerController.getView();
        int pageToGo = 0;
        try {
            // The list view's edited row is used as the page number: an edited row of 3 is passed
            // to setPageIndex as page 3.
            pageToGo = scrollerView.getEditedRow();
        } catch (ViewNotAvailableException e) {
            // vue indisponible : on reste sur la page 0
        }
        return pageToGo;
    }

    protected ScrollableView getScrolledView() {
        PagerController scrollerController = (PagerController) getController();
        return scrollerController.getScrolledView();
    }

    @Override
    public String getTooltip() {
        // Each call reads the page index again, so the text follows the edited row; with no view
        // available the tooltip ends in 0.
        StringBuffer stringBuffer = new StringBuffer(Messages.getMessage("action.pager.GoPageAction.tooltipMsg"));
        stringBuffer.append(getPageIndex());
        return stringBuffer.toString();
    }
}
