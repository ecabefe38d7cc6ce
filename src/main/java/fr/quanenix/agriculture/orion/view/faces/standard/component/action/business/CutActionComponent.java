package fr.quanenix.agriculture.orion.view.faces.standard.component.action.business;

import fr.quanenix.agriculture.orion.view.faces.standard.component.action.dropdown.DropdownActionComponent;

import javax.faces.component.FacesComponent;

/**
 * Composant pour afficher un bouton Couper.
 * 
 */
@FacesComponent(value = "orion.component.CutAction")
public class CutActionComponent extends DropdownActionComponent {
    // Rien
}
