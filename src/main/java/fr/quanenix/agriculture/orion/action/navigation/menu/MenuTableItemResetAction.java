/*
 * Clears the single-object menu table selection that MenuTableBusinessAction leaves in the current
 * navigation context, then runs the normal menu item action.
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
public class MenuTableItemResetAction extends MenuItemAction {

    private static final long serialVersionUID = 1L;

    @Override
    public Object execute() throws Exception {
        // get the current context
        Context orionContext = Context.getCurrentContext();
        ApplicationSession applicationSession = orionContext.getApplicationSession();
        NavigationContext navigationContext = applicationSession.getCurrentNavigationContext();

        Map states = navigationContext.getStates();

        // Only the MenuTableBusinessSelection key is touched; the path stored by
        // MenuBusinessAction stays, and a missing entry is not an error.
        if (states.containsKey(MenuTableBusinessSelection.class.getName())) {
            MenuTableBusinessSelection menuTableBusinessSelection = (MenuTableBusinessSelection) states.get(MenuTableBusinessSelection.class.getName());
            // Removal uses the stored object's runtime class name, equal to the lookup key when
            // the object is exactly a MenuTableBusinessSelection.
            String id = menuTableBusinessSelection.getClass().getName();
            // remove the previous selection
            states.remove(id);
        }
        return super.execute();
    }

}
