package fr.quanenix.agriculture.orion.view.faces.standard.component.layout.grid;

import fr.quanenix.agriculture.orion.view.faces.standard.component.layout.LayoutComponent;

import javax.faces.component.FacesComponent;

/**
 * Colonne de la grille
 * 
 */
@FacesComponent("orion.component.Col2")
public class Col2Component extends LayoutComponent {

}
