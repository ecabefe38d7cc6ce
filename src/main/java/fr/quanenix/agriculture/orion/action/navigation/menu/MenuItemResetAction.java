/*
 * Clears the menu selection path left in the current navigation context by MenuBusinessAction,
 * then runs the normal menu item action.
 */
package fr.quanenix.agriculture.orion.action.navigation.menu;

import fr.quanenix.agriculture.orion.Context;
import fr.quanenix.agriculture.orion.action.navigation.MenuItemAction;
import fr.quanenix.agriculture.orion.context.ApplicationSession;
import fr.quanenix.agriculture.orion.navigation.NavigationContext;

import java.util.Map;

/**
 * Demande la reinitialisation de la selection precedente
 */
public class MenuItemResetAction extends MenuItemAction {

    private static final long serialVersionUID = 1L;

    @Override
    public Object execute() throws Exception {
        // get the current context
        Context orionContext = Context.getCurrentContext();
        ApplicationSession applicationSession = orionContext.getApplicationSession();
        NavigationContext navigationContext = applicationSession.getCurrentNavigationContext();

        Map states = navigationContext.getStates();

        // The lookup uses the class name key that MenuBusinessAction stores under; if nothing is
        // stored the states are left untouched.
        if (states.containsKey(MenuBusinessSelection.class.getName())) {
            MenuBusinessSelection menuBusinessSelection = (MenuBusinessSelection) states.get(MenuBusinessSelection.class.getName());
            // The entry is removed under the stored object's runtime class name, which matches the
            // key whenever the object is exactly a MenuBusinessSelection.
            String id = menuBusinessSelection.getClass().getName();
            // remove the previous selection
            states.remove(id);
        }
        return super.execute();
    }

}
