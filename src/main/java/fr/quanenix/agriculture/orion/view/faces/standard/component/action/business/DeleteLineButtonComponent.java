package fr.quanenix.agriculture.orion.view.faces.standard.component.action.business;

import fr.quanenix.agriculture.orion.view.faces.standard.component.action.ButtonComponent;

import javax.faces.component.FacesComponent;

/**
 * Composant pour afficher un bouton Supprimer une ligne.
 * 
 */
@FacesComponent(value = "orion.component.DeleteLineButton")
public class DeleteLineButtonComponent extends ButtonComponent {
    // Rien à faire
}
