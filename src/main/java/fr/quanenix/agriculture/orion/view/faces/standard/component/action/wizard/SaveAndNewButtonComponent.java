package fr.quanenix.agriculture.orion.view.faces.standard.component.action.wizard;

import fr.quanenix.agriculture.orion.view.faces.standard.component.action.ButtonComponent;

import javax.faces.component.FacesComponent;

/**
 * SaveAndNew action compenent.
 * 
 */
@FacesComponent(value = "orion.component.SaveAndNewButton")
public class SaveAndNewButtonComponent extends ButtonComponent {
}
