/*
 * Registers orion.component.NotIn and, when applied to an operator, always switches that
 * operator's reverse flag on, in the same way as InComponent.
 */
package fr.quanenix.agriculture.orion.view.faces.standard.component.query.operator;

import fr.quanenix.agriculture.orion.query.Operator;
import fr.quanenix.agriculture.orion.query.operator.NotIn;
import fr.quanenix.agriculture.orion.view.faces.standard.component.query.OperatorComponent;

import javax.faces.component.FacesComponent;

@FacesComponent("orion.component.NotIn")
public class NotInComponent extends OperatorComponent {

	@Override
	protected void applyToOperator(Operator operator) {
		// The operator must be a NotIn instance; any other operator makes this cast throw
		// ClassCastException.
		NotIn notInOperator = (NotIn) operator;
		notInOperator.setReverse(true);
	}

}
