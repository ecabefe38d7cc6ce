package fr.quanenix.agriculture.orion.view.faces.standard.component.action.business;

import fr.quanenix.agriculture.orion.view.faces.standard.component.action.ButtonComponent;

import javax.faces.component.FacesComponent;

/**
 * Composant pour afficher un bouton Nouveau.
 * 
 */
@FacesComponent(value = "orion.component.NewButton")
public class NewButtonComponent extends ButtonComponent {
    // Rien à faire
}
