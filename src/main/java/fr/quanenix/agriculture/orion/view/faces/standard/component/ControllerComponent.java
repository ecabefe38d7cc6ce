/*
 * Registers a JSF component type under a fixed name, adding nothing to the base component's
 * behaviour.
 */
package fr.quanenix.agriculture.orion.view.faces.standard.component;

import fr.quanenix.agriculture.orion.view.faces.core.AbstractBaseComponent;

import javax.faces.component.FacesComponent;

@FacesComponent("orion.component.Controller")
public class ControllerComponent extends AbstractBaseComponent {

	public ControllerComponent() {
		// Rien
	}
}
