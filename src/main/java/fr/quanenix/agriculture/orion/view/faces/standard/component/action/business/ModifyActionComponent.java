package fr.quanenix.agriculture.orion.view.faces.standard.component.action.business;

import fr.quanenix.agriculture.orion.view.faces.standard.component.action.dropdown.DropdownActionComponent;

import javax.faces.component.FacesComponent;

/**
 * Composant pour afficher un bouton Modifier.
 * 
 */
@FacesComponent(value = "orion.component.ModifyAction")
public class ModifyActionComponent extends DropdownActionComponent {
    // Rien
}
