/*
 * A button registered under the orion.component.SaveQueryButton type, adding nothing to
 * ButtonComponent.
 */
package fr.quanenix.agriculture.orion.view.faces.standard.component.query;

import fr.quanenix.agriculture.orion.view.faces.standard.component.action.ButtonComponent;

import javax.faces.component.FacesComponent;

@FacesComponent("orion.component.SaveQueryButton")
public class SaveQueryButtonComponent extends ButtonComponent {
}
