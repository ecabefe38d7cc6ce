/*
 * Top-level menu variant registered as 'orion.component.MenuBar', with role 'menubar' and
 * inherited level 1.
 */
package fr.quanenix.agriculture.orion.view.faces.standard.component.menu;

import javax.faces.component.FacesComponent;

@FacesComponent(value = "orion.component.MenuBar")
public class MenuBarComponent extends AbstractMenuComponent {

    @Override
    public String getRole() {
        return "menubar";
    }
}
