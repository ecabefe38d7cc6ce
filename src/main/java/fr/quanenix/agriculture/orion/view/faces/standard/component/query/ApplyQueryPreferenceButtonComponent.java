package fr.quanenix.agriculture.orion.view.faces.standard.component.query;

import fr.quanenix.agriculture.orion.view.faces.standard.component.action.ButtonComponent;

import javax.faces.component.FacesComponent;

/**
 * UIComponent représentant un bouton d'exécution des préférences de requete
 * @see ExecuteQueryButtonComponent
 */
@FacesComponent(value = "orion.component.ApplyQueryPreferenceButton")
public class ApplyQueryPreferenceButtonComponent extends ButtonComponent {

}
