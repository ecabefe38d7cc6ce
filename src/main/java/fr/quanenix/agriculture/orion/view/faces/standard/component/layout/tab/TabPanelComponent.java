package fr.quanenix.agriculture.orion.view.faces.standard.component.layout.tab;

import fr.quanenix.agriculture.orion.view.faces.standard.component.layout.LayoutComponent;

import javax.faces.component.FacesComponent;

/**
 * Panneau lié à un onglet
 * 
 */
@FacesComponent("orion.component.TabPanel")
public class TabPanelComponent extends LayoutComponent {

}
