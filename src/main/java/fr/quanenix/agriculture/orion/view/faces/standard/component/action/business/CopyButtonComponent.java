package fr.quanenix.agriculture.orion.view.faces.standard.component.action.business;

import fr.quanenix.agriculture.orion.view.faces.standard.component.action.ButtonComponent;

import javax.faces.component.FacesComponent;

/**
 * Composant pour afficher un bouton Copier.
 * 
 */
@FacesComponent(value = "orion.component.CopyButton")
public class CopyButtonComponent extends ButtonComponent {
    // Rien
}
