/*
 * Records where the user stands in nested menu tables before a new navigation flow starts. execute
 * fires an "inspect object" event on the controller, takes the first selected object and has
 * getSelectionPath climb the chain of container list controllers, collecting that object and each
 * owning parent. The list is stored as a MenuBusinessSelection in the current navigation context's
 * states under that class's name, where MenuItemResetAction can remove it; the superclass then
 * performs the navigation.
 */
package fr.quanenix.agriculture.orion.action.navigation.menu;

import fr.quanenix.agriculture.orion.Context;
import fr.quanenix.agriculture.orion.Controller;
import fr.quanenix.agriculture.orion.action.NavigationAction;
import fr.quanenix.agriculture.orion.context.ApplicationSession;
import fr.quanenix.agriculture.orion.controller.list.ListController;
import fr.quanenix.agriculture.orion.controller.list.MenuTableController;
import fr.quanenix.agriculture.orion.event.ControllerEvent;
import fr.quanenix.agriculture.orion.helper.BeanHelper;
import fr.quanenix.agriculture.orion.navigation.FlowType;
import fr.quanenix.agriculture.orion.navigation.NavigationContext;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MenuBusinessAction extends NavigationAction {

    private static final Logger LOGGER = LoggerFactory.getLogger(MenuBusinessAction.class);

    @SuppressWarnings("unchecked")
    @Override
    public Object execute() throws Exception {
        Controller controller = getController();
        ControllerEvent ce = new ControllerEvent(getController(), "inspect object", null);
        getController().processControllerEvent(ce);
        Collection selection = controller.getSelection();
        // With no selection nothing is stored and any earlier entry under the key stays in place;
        // navigation still happens.
        if (selection != null && !selection.isEmpty()) {
            Object currentChildObject = selection.iterator().next();
            // The controller must be a MenuTableController whose container is a ListController,
            // otherwise the casts throw.
            MenuTableController menuTableController = (MenuTableController) controller;
            MenuBusinessSelection menuBusinessSelection = new MenuBusinessSelection(getSelectionPath((ListController) menuTableController.getContainer(),
            		menuTableController.getParentProperty(), currentChildObject));
            Context orionContext = Context.getCurrentContext();
            ApplicationSession applicationSession = orionContext.getApplicationSession();
            NavigationContext navigationContext = applicationSession.getCurrentNavigationContext();

            Map states = navigationContext.getStates();
            states.put(MenuBusinessSelection.class.getName(), menuBusinessSelection);

        }

        return super.execute();
    }

    @SuppressWarnings("unchecked")
    protected List getSelectionPath(ListController listController, String parentProperty, Object currentChildObject) {
    	List selectionPath = new ArrayList();
    	if (parentProperty == null) {
    		Collection objects = listController.getListModel().getObjects();
    		if (objects.contains(currentChildObject)) {
    			selectionPath.add(currentChildObject);
    		}
    		return selectionPath;
    	}
    	Collection objects = listController.getListModel().getObjects();
    	Iterator iterator = objects.iterator();
    	while (iterator.hasNext()) {
    		Object parentObject = iterator.next();
        	try {    			
        		Collection oneToMany = (Collection) BeanHelper.getPropertyValue(parentObject, parentProperty);
        		if (!oneToMany.isEmpty() && oneToMany.contains(currentChildObject)) {
        			selectionPath.add(currentChildObject);
        			Controller container = listController.getContainer();
        			String nextParentProperty = null;
        			if (container instanceof MenuTableController) {
        				nextParentProperty = ((MenuTableController) listController).getParentProperty();
        			}      			
        			selectionPath.addAll(getSelectionPath((ListController) container, nextParentProperty, parentObject));
        			return selectionPath;
        		}
        	}
        	catch (Exception e) {
        		LOGGER.debug(e.getMessage(), e);
        		continue;
        	}    			
    	}
    	return selectionPath;
    }
    
    @Override
    public FlowType getFlowType() {
        return FlowType.START_FLOW;
    }

}
