package fr.quanenix.agriculture.orion.view.faces.standard.component.action.business;

import fr.quanenix.agriculture.orion.view.faces.standard.component.action.ButtonComponent;

import javax.faces.component.FacesComponent;

/**
 * Composant pour afficher un bouton Coller.
 * 
 */
@FacesComponent(value = "orion.component.PasteButton")
public class PasteButtonComponent extends ButtonComponent {
    // Rien
}
