/*
 * Base for operator components whose operator can be case sensitive: the caseSensitive attribute
 * is kept in the component state helper and copied onto the operator when applyToOperator runs.
 * The operator passed in must implement CaseSensitiveable, or the cast throws ClassCastException.
 */
package fr.quanenix.agriculture.orion.view.faces.standard.component.query.operator;

import fr.quanenix.agriculture.orion.query.CaseSensitiveable;
import fr.quanenix.agriculture.orion.query.Operator;
import fr.quanenix.agriculture.orion.view.faces.standard.component.query.OperatorComponent;

public class CaseSensitiveableOperatorComponent extends OperatorComponent {

	protected enum PropertyKeys {
		caseSensitive
	}

	public Boolean getCaseSensitive() {
		return (Boolean) getStateHelper().eval(PropertyKeys.caseSensitive);
	}

	public void setCaseSensitive(Boolean caseSensitive) {
		getStateHelper().put(PropertyKeys.caseSensitive, caseSensitive);
	}

	@Override
	protected void applyToOperator(Operator operator) {
		CaseSensitiveable caseSensitiveable = (CaseSensitiveable) operator;
		Boolean caseSensitive = getCaseSensitive();
		// An unset (null) attribute leaves the operator's own setting as it is, rather than
		// forcing false.
		if (caseSensitive != null) {
			caseSensitiveable.setCaseSensitive(caseSensitive);
		}
	}

}
