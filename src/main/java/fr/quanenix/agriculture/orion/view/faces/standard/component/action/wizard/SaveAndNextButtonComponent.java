package fr.quanenix.agriculture.orion.view.faces.standard.component.action.wizard;

import fr.quanenix.agriculture.orion.view.faces.standard.component.action.ButtonComponent;

import javax.faces.component.FacesComponent;

/**
 * SaveAndNext action compenent.
 * 
 */
@FacesComponent(value = "orion.component.SaveAndNextButton")
public class SaveAndNextButtonComponent extends ButtonComponent {
}
