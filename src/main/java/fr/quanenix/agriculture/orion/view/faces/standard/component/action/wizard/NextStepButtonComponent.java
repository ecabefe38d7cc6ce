package fr.quanenix.agriculture.orion.view.faces.standard.component.action.wizard;

import fr.quanenix.agriculture.orion.view.faces.standard.component.action.ButtonComponent;

import javax.faces.component.FacesComponent;

/**
 * Next step action compenent.
 * 
 */
@FacesComponent(value = "orion.component.NextStepButton")
public class NextStepButtonComponent extends ButtonComponent {
}
