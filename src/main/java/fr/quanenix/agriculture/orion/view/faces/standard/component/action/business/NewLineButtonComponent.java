package fr.quanenix.agriculture.orion.view.faces.standard.component.action.business;

import fr.quanenix.agriculture.orion.view.faces.standard.component.action.ButtonComponent;

import javax.faces.component.FacesComponent;

/**
 * Composant pour afficher un bouton Nouvelle ligne.
 * 
 */
@FacesComponent(value = "orion.component.NewLineButton")
public class NewLineButtonComponent extends ButtonComponent {
    // Rien à faire
}
