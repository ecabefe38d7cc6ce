package fr.quanenix.agriculture.orion.view.faces.standard.component.query;

import fr.quanenix.agriculture.orion.view.faces.standard.component.action.ButtonComponent;

import javax.faces.component.FacesComponent;

/**
 * UIComponent représentant un bouton d'exécution de requete
 * @see ExecuteQueryButtonComponent
 */
@FacesComponent(value = "orion.component.ExecuteQueryAndBackButton")
public class ExecuteQueryAndBackButtonComponent extends ButtonComponent {

}
