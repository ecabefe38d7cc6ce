package fr.quanenix.agriculture.orion.view.faces.standard.component.query.operator;

import fr.quanenix.agriculture.orion.view.faces.standard.component.query.OperatorComponent;

import javax.faces.component.FacesComponent;

@FacesComponent("orion.component.IsTrue")
public class IsTrueComponent extends OperatorComponent {

	/**
	 * La caractéristique d'unarité se retrouve dans l'opérateur injecté et non
	 * dans tout les opérateurs de cette famille. Il faut par conséquent
	 * surcharger la méthode pour modifier ce comportement particulier
	 */
	@Override
	public Boolean getUnary() {
		// Every call reports non-unary, so any unary value handled by OperatorComponent is
		// bypassed here.
		return Boolean.FALSE;
	}

}
