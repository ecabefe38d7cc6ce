package fr.quanenix.agriculture.orion.view.faces.standard.component.action.wizard;

import fr.quanenix.agriculture.orion.view.faces.standard.component.action.ButtonComponent;

import javax.faces.component.FacesComponent;

/**
 * Wizard SaveAndNew action compenent.
 * 
 */
@FacesComponent(value = "orion.component.WizardSaveAndNewButton")
public class WizardSaveAndNewButtonComponent extends ButtonComponent {
}
