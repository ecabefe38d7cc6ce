package fr.quanenix.agriculture.orion.view.faces.standard.component.action.business;

import fr.quanenix.agriculture.orion.view.faces.standard.component.action.dropdown.DropdownActionComponent;

import javax.faces.component.FacesComponent;

/**
 * Composant pour afficher un bouton Enregistrer.
 * 
 */
@FacesComponent(value = "orion.component.SaveAction")
public class SaveActionComponent extends DropdownActionComponent {
    // Rien
}
