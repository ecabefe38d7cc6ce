/*
 * Registers the component type orion.component.Equals with no behaviour beyond OperatorComponent.
 */
package fr.quanenix.agriculture.orion.view.faces.standard.component.query.operator;

import fr.quanenix.agriculture.orion.view.faces.standard.component.query.OperatorComponent;

import javax.faces.component.FacesComponent;

@FacesComponent("orion.component.Equals")
public class EqualsComponent extends OperatorComponent {
	/**
	 * Must stay equal to the annotation value above so lookups by this constant reach this class.
	 */
	public static final String COMPONENT_TYPE = "orion.component.Equals";

}
