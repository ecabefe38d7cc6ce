package fr.quanenix.agriculture.orion.view.faces.standard.component.action.menu;

import fr.quanenix.agriculture.orion.Action;
import fr.quanenix.agriculture.orion.action.navigation.MenuItemAction;
import fr.quanenix.agriculture.orion.view.MenuItemView;
import fr.quanenix.agriculture.orion.view.faces.standard.component.action.ClickableComponent;
import fr.quanenix.agriculture.orion.view.faces.standard.component.menu.MenuItemComponent;

import javax.faces.component.FacesComponent;
import javax.faces.component.UIComponent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>
 * To represent a item <a>.
 * 
 * </p>
 */
@FacesComponent("orion.component.MenuItemClickable")
public class MenuItemClickableComponent extends ClickableComponent implements MenuItemView {
    private static final Logger LOGGER = LoggerFactory.getLogger(MenuItemClickableComponent.class);

    @Override
    protected void applyAttributesToCommandAndAction(Action action) {
        // The base attributes are applied first, and the menu item id is set on the action only
        // after them.
        super.applyAttributesToCommandAndAction(action);
        applyIdToMenuItemAction(action);
    }

    /**
     * <p>
     * Applies the JSF id of the parent <code>MenuItem</code> component to the Action to make actions on current row
     * possible.
     * </p>
     * <p>
     * This method supposes that the <code>MenuItemComponent</code> has been properly initialized.
     * </p>
     * 
     * @param action
     *            the Action link on which the menu item id must be applied.
     */
    protected void applyIdToMenuItemAction(Action action) {
        // The search starts at this component itself and then walks up through its parents.
        final MenuItemComponent parentMenuItemComponent = findParent(this);

        // This throws even when the action is not a MenuItemAction, so this component must always
        // sit inside a MenuItemComponent.
        if (parentMenuItemComponent == null)
            throw new IllegalStateException("Parent MenuItemComponent not found");

        String clientId = parentMenuItemComponent.getClientId();

        // Other action types are left unchanged; only a MenuItemAction receives the client id.
        if (action instanceof MenuItemAction) {
            MenuItemAction menuItemAction = (MenuItemAction) action;
            menuItemAction.setId(clientId);
        }
    }

    /**
     * <p>
     * Recursive search method that finds the first <code>MenuItemComponent</code> parent of the given componenent.
     * </p>
     * 
     * @param currentComponent
     *            the current node
     * @return the first MenuItemComponent ancestor
     */
    protected final MenuItemComponent findParent(UIComponent currentComponent) {
        // Walking past the view root ends here with null, which the caller turns into an
        // exception.
        if (currentComponent == null)
            return null;

        if (currentComponent instanceof MenuItemComponent)
            return (MenuItemComponent) currentComponent;

        // Recursion depth equals the nesting depth of the component.
        return findParent(currentComponent.getParent());
    }
}
