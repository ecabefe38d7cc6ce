package fr.quanenix.agriculture.orion.view.faces.standard.component.layout.tab;

import fr.quanenix.agriculture.orion.view.faces.standard.component.layout.LayoutComponent;

import javax.faces.component.FacesComponent;

/**
 * Container des onglets.
 * 
 */
@FacesComponent("orion.component.Tabs")
public class TabsComponent extends LayoutComponent {

}
