package fr.quanenix.agriculture.orion.view.faces.standard.component.query;

import fr.quanenix.agriculture.orion.view.faces.standard.component.action.ButtonComponent;

import javax.faces.component.FacesComponent;

/**
 * UIComponent représentant un bouton d'exécution de requete
 */
@FacesComponent(value = "orion.component.ExecuteQueryButton")
public class ExecuteQueryButtonComponent extends ButtonComponent {

}
