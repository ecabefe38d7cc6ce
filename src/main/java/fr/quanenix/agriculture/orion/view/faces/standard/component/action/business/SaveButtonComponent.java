package fr.quanenix.agriculture.orion.view.faces.standard.component.action.business;

import fr.quanenix.agriculture.orion.view.faces.standard.component.action.ButtonComponent;

import javax.faces.component.FacesComponent;

/**
 * Composant pour afficher un bouton Enregistrer.
 * 
 */
@FacesComponent(value = "orion.component.SaveButton")
public class SaveButtonComponent extends ButtonComponent {
    // Rien
}
