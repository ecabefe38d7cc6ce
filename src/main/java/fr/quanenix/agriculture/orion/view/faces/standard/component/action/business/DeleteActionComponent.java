package fr.quanenix.agriculture.orion.view.faces.standard.component.action.business;

import fr.quanenix.agriculture.orion.view.faces.standard.component.action.dropdown.DropdownActionComponent;

import javax.faces.component.FacesComponent;

/**
 * Composant pour afficher un bouton Supprimer.
 * 
 */
@FacesComponent(value = "orion.component.DeleteAction")
public class DeleteActionComponent extends DropdownActionComponent {
    // Rien à faire
}
