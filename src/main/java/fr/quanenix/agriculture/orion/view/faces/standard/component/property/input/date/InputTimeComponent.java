/*
 * Registers the InputTime component; OrionDateTimeConverter keeps the prior date for it, sets hour
 * and minute, and zeroes seconds and milliseconds.
 */
package fr.quanenix.agriculture.orion.view.faces.standard.component.property.input.date;

import fr.quanenix.agriculture.orion.view.faces.standard.component.property.input.AbstractInputDateAndTimeComponent;

import javax.faces.component.FacesComponent;

@FacesComponent("orion.component.InputTime")
public class InputTimeComponent extends AbstractInputDateAndTimeComponent {

}
