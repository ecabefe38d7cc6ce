/*
 * Registers a second JSF component type that inherits all separator behaviour unchanged.
 */
package fr.quanenix.agriculture.orion.view.faces.standard.component;

import javax.faces.component.FacesComponent;

@FacesComponent("orion.component.HSeparator")
public class HSeparatorComponent extends SeparatorComponent{
}
