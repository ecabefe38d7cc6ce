package fr.quanenix.agriculture.orion.view.faces.standard.component.action.business;

import fr.quanenix.agriculture.orion.view.faces.standard.component.action.ButtonComponent;

import javax.faces.component.FacesComponent;

/**
 * Composant pour afficher un bouton Modifier.
 * 
 */
@FacesComponent(value = "orion.component.ModifyButton")
public class ModifyButtonComponent extends ButtonComponent {
    // Rien
}
