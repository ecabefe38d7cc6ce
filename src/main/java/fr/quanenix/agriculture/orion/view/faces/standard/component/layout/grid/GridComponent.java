package fr.quanenix.agriculture.orion.view.faces.standard.component.layout.grid;

import fr.quanenix.agriculture.orion.view.faces.standard.component.layout.LayoutComponent;

import javax.faces.component.FacesComponent;

/**
 * Grille principale formée des lignes (row) et des colonnes (col)
 * 
 */
@FacesComponent("orion.component.Grid")
public class GridComponent extends LayoutComponent {

}
