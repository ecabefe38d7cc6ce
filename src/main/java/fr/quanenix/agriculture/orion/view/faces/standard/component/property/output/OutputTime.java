/*
 * Registers the shared read-only date/time display as OutputTime, adding no behavior.
 */
package fr.quanenix.agriculture.orion.view.faces.standard.component.property.output;

import javax.faces.component.FacesComponent;

@FacesComponent(value = "orion.component.OutputTime")
public class OutputTime extends AbstractOutputDateAndTimeComponent {

}
