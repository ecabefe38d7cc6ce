package fr.quanenix.agriculture.orion.view.faces.standard.component.layout.grid;

import fr.quanenix.agriculture.orion.view.faces.standard.component.layout.LayoutComponent;

import javax.faces.component.FacesComponent;

/**
 * Ligne de la grille formée que des colonnes
 * 
 */
@FacesComponent("orion.component.Row")
public class RowComponent extends LayoutComponent {

}
