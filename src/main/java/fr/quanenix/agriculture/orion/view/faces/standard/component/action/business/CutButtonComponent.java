package fr.quanenix.agriculture.orion.view.faces.standard.component.action.business;

import fr.quanenix.agriculture.orion.view.faces.standard.component.action.ButtonComponent;

import javax.faces.component.FacesComponent;

/**
 * Composant pour afficher un bouton Couper.
 * 
 */
@FacesComponent(value = "orion.component.CutButton")
public class CutButtonComponent extends ButtonComponent {
    // Rien
}
