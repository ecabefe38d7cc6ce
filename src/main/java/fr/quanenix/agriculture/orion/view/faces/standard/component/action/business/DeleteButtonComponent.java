package fr.quanenix.agriculture.orion.view.faces.standard.component.action.business;

import fr.quanenix.agriculture.orion.view.faces.standard.component.action.ButtonComponent;

import javax.faces.component.FacesComponent;

/**
 * Composant pour afficher un bouton Supprimer.
 * 
 */
@FacesComponent(value = "orion.component.DeleteButton")
public class DeleteButtonComponent extends ButtonComponent {
    // Rien à faire
}
