package fr.quanenix.agriculture.orion.view.faces.standard.component.action.navigation;

import fr.quanenix.agriculture.orion.view.faces.standard.component.action.ButtonComponent;

import javax.faces.component.FacesComponent;

/**
 * To represent a back button to the previous ORION's session page.
 */
@FacesComponent("orion.component.BackButton")
public class BackButtonComponent extends ButtonComponent {

}
