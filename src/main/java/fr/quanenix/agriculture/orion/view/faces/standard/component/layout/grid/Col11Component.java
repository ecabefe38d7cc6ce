package fr.quanenix.agriculture.orion.view.faces.standard.component.layout.grid;

import fr.quanenix.agriculture.orion.view.faces.standard.component.layout.LayoutComponent;

import javax.faces.component.FacesComponent;

/**
 * Colonne de la grille
 * 
 */
@FacesComponent("orion.component.Col11")
public class Col11Component extends LayoutComponent {

}
