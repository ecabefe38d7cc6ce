/*
 * Item of a menu that answers selection questions by walking up to its nearest enclosing menu
 * component. getSelected compares this item's client id with the selection that menu keeps in its
 * policy. An item placed outside any menu makes getSelected and getMenuId throw
 * IllegalStateException.
 */
package fr.quanenix.agriculture.orion.view.faces.standard.component.menu;

import fr.quanenix.agriculture.orion.view.faces.core.AbstractBaseComponent;

import javax.faces.component.FacesComponent;
import javax.faces.component.UIComponent;

@FacesComponent(value = "orion.component.MenuItem")
public class MenuItemComponent extends AbstractBaseComponent {

    public static final String ROLE = "menuitem";

    public Boolean getSelected() {
        return getMenuComponent().isMenuItemSelected(this);
    }

    private AbstractMenuComponent getMenuComponent() {

        UIComponent parentComponent = getParent();
        // The closest ancestor wins, so an item in a submenu resolves to the submenu rather than
        // the outer bar.
        while (parentComponent != null) {
            if (parentComponent instanceof AbstractMenuComponent) {
                return (AbstractMenuComponent) parentComponent;
            }
            parentComponent = parentComponent.getParent();
        }
        throw new IllegalStateException(
                "Bad component hierarchy: menuItemClickable must have Menu in its ancestors!");
    }

    /**
     * Returns the parent menu id.
     *
     * @return parentComponent.getId()
     */
    public String getMenuId() {

        AbstractMenuComponent parent = getMenuComponent();
        if (parent == null) {
            throw new IllegalStateException("Parent is null");
        }

        // This is the menu's own component id, not the controller name used as selection key.
        return parent.getId();
    }
}
