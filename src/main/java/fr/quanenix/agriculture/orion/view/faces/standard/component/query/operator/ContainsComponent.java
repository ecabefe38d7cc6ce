/*
 * Registers orion.component.Contains, inheriting the optional caseSensitive attribute from
 * CaseSensitiveableOperatorComponent.
 */
package fr.quanenix.agriculture.orion.view.faces.standard.component.query.operator;

import javax.faces.component.FacesComponent;

@FacesComponent("orion.component.Contains")
public class ContainsComponent extends CaseSensitiveableOperatorComponent {

}
