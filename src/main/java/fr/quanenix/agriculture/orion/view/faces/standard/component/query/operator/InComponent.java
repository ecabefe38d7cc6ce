/*
 * Registers orion.component.In and, when applied to an operator, always switches that operator's
 * reverse flag on.
 */
package fr.quanenix.agriculture.orion.view.faces.standard.component.query.operator;

import fr.quanenix.agriculture.orion.query.Operator;
import fr.quanenix.agriculture.orion.query.operator.In;
import fr.quanenix.agriculture.orion.view.faces.standard.component.query.OperatorComponent;

import javax.faces.component.FacesComponent;

@FacesComponent("orion.component.In")
public class InComponent extends OperatorComponent {

	@Override
	protected void applyToOperator(Operator operator) {
		// The operator must be an In instance; any other operator makes this cast throw
		// ClassCastException.
		In inOperator = (In) operator;
		inOperator.setReverse(true);
	}

}
