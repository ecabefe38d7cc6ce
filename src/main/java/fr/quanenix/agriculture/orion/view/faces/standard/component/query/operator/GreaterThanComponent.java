/*
 * Registers the component type orion.component.GreaterThan; all behaviour comes from
 * OperatorComponent, with nothing added.
 */
package fr.quanenix.agriculture.orion.view.faces.standard.component.query.operator;

import fr.quanenix.agriculture.orion.view.faces.standard.component.query.OperatorComponent;

import javax.faces.component.FacesComponent;

@FacesComponent("orion.component.GreaterThan")
public class GreaterThanComponent extends OperatorComponent {

}
