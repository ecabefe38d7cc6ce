package fr.quanenix.agriculture.orion.view.faces.standard.component.action.business;

import fr.quanenix.agriculture.orion.view.faces.standard.component.action.dropdown.DropdownActionComponent;

import javax.faces.component.FacesComponent;

/**
 * Composant pour afficher un bouton Annuler.
 * 
 */
@FacesComponent(value = "orion.component.CancelAction")
public class CancelActionComponent extends DropdownActionComponent {
    // Rien à faire
}
