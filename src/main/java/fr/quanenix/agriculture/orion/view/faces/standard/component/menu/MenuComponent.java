/*
 * Menu variant registered as 'orion.component.Menu' with role 'menu', whose level grows with
 * nesting in other menus.
 */
package fr.quanenix.agriculture.orion.view.faces.standard.component.menu;

import javax.faces.component.FacesComponent;
import javax.faces.component.UIComponent;

@FacesComponent(value = "orion.component.Menu")
public class MenuComponent extends AbstractMenuComponent {

    @Override
    public String getRole() {
        return "menu";
    }

    @Override
    public int getLevel() {
        int level = 1;
        UIComponent parent = getParent();
        // Only MenuComponent ancestors count, so a menu inside a menu bar stays at 1 and one
        // nested in another menu gets 2.
        while (parent != null) {
            if (parent instanceof MenuComponent) {
                level++;
            }
            parent = parent.getParent();
        }
        return level;
    }
}
