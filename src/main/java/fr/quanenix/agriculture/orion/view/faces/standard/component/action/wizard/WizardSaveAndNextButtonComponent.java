package fr.quanenix.agriculture.orion.view.faces.standard.component.action.wizard;

import fr.quanenix.agriculture.orion.view.faces.standard.component.action.ButtonComponent;

import javax.faces.component.FacesComponent;

/**
 * Wizard SaveAndNext action compenent.
 * 
 */
@FacesComponent(value = "orion.component.WizardSaveAndNextButton")
public class WizardSaveAndNextButtonComponent extends ButtonComponent {
}
