package fr.quanenix.agriculture.orion.view.faces.standard.component.layout.grid;

import fr.quanenix.agriculture.orion.view.faces.standard.component.layout.LayoutComponent;

import javax.faces.component.FacesComponent;

/**
 * Colonne de la grille
 * 
 */
@FacesComponent("orion.component.Col3")
public class Col3Component extends LayoutComponent {

}
