package fr.quanenix.agriculture.orion.view.faces.standard.component.action.wizard;

import fr.quanenix.agriculture.orion.view.faces.standard.component.action.ButtonComponent;

import javax.faces.component.FacesComponent;

/**
 * Previous step action compenent.
 * 
 */
@FacesComponent(value = "orion.component.PreviousStepButton")
public class PreviousStepButtonComponent extends ButtonComponent {
}
