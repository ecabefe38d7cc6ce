package fr.quanenix.agriculture.orion.view.faces.standard.component.action.wizard;

import fr.quanenix.agriculture.orion.view.faces.standard.component.action.ButtonComponent;

import javax.faces.component.FacesComponent;

/**
 * SaveAndNextStep action compenent.
 * 
 */
@FacesComponent(value = "orion.component.SaveAndNextStepButton")
public class SaveAndNextStepButtonComponent extends ButtonComponent {
}
