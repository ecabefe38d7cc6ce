/*
 * Like MenuBusinessAction but without climbing parents: the first selected object of the
 * controller is wrapped alone in a MenuTableBusinessSelection and placed in the current navigation
 * context's states under that class's name, before the superclass starts a new flow. Any
 * controller type works here, since no cast is made.
 */
package fr.quanenix.agriculture.orion.action.navigation.menu;

import fr.quanenix.agriculture.orion.Context;
import fr.quanenix.agriculture.orion.Controller;
import fr.quanenix.agriculture.orion.action.NavigationAction;
import fr.quanenix.agriculture.orion.context.ApplicationSession;
import fr.quanenix.agriculture.orion.navigation.FlowType;
import fr.quanenix.agriculture.orion.navigation.NavigationContext;

import java.util.Collection;
import java.util.Map;

public class MenuTableBusinessAction extends NavigationAction {

    private static final long serialVersionUID = 1L;

    @SuppressWarnings("unchecked")
    @Override
    public Object execute() throws Exception {
        Controller controller = getController();

        Collection selection = controller.getSelection();
        // An empty or null selection stores nothing and keeps any earlier entry; navigation still
        // runs.
        if (selection != null && !selection.isEmpty()) {
            Object currentChildObject = selection.iterator().next();
            MenuTableBusinessSelection menuBusinessSelection = new MenuTableBusinessSelection(currentChildObject);
            Context orionContext = Context.getCurrentContext();
            ApplicationSession applicationSession = orionContext.getApplicationSession();
            NavigationContext navigationContext = applicationSession.getCurrentNavigationContext();

            Map states = navigationContext.getStates();
            // A later run overwrites the earlier entry, so only the most recent selection is kept.
            states.put(MenuTableBusinessSelection.class.getName(), menuBusinessSelection);

        }

        getOutcome();
        getNavigationContext();
        return super.execute();
    }

    @Override
    public FlowType getFlowType() {
        return FlowType.START_FLOW;
    }

}
