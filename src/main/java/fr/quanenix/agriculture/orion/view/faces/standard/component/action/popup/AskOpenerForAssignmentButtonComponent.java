package fr.quanenix.agriculture.orion.view.faces.standard.component.action.popup;

import fr.quanenix.agriculture.orion.view.faces.standard.component.action.ButtonComponent;

import javax.faces.component.FacesComponent;

/**
 * To be used within a PopUp to ask its opener for assigning the PopUp return value to a variable of its own.
 */
@FacesComponent("orion.component.AskOpenerForAssignmentButton")
public class AskOpenerForAssignmentButtonComponent extends ButtonComponent {

}
