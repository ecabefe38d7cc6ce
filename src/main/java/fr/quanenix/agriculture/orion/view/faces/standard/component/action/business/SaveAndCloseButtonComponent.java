package fr.quanenix.agriculture.orion.view.faces.standard.component.action.business;

import fr.quanenix.agriculture.orion.view.faces.standard.component.action.ButtonComponent;

import javax.faces.component.FacesComponent;

/**
 * Composant pour afficher un bouton Enregistrer et fermer.
 * 
 */
@FacesComponent(value = "orion.component.SaveAndCloseButton")
public class SaveAndCloseButtonComponent extends ButtonComponent {
    // Rien
}
