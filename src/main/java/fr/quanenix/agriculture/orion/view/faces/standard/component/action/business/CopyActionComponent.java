package fr.quanenix.agriculture.orion.view.faces.standard.component.action.business;

import fr.quanenix.agriculture.orion.view.faces.standard.component.action.dropdown.DropdownActionComponent;

import javax.faces.component.FacesComponent;

/**
 * Composant pour afficher un bouton Copier.
 * 
 */
@FacesComponent(value = "orion.component.CopyAction")
public class CopyActionComponent extends DropdownActionComponent {
    // Rien
}
