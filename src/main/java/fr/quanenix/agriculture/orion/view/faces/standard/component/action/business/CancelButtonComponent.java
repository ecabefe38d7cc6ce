package fr.quanenix.agriculture.orion.view.faces.standard.component.action.business;

import fr.quanenix.agriculture.orion.view.faces.standard.component.action.ButtonComponent;

import javax.faces.component.FacesComponent;

/**
 * Composant pour afficher un bouton Annuler.
 * 
 */
@FacesComponent(value = "orion.component.CancelButton")
public class CancelButtonComponent extends ButtonComponent {
    // Rien à faire
}
