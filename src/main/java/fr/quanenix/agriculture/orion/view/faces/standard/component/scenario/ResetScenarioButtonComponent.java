/*
 * Registers a ButtonComponent subtype under orion.component.ResetScenarioButton; it inherits all
 * behaviour unchanged.
 */
package fr.quanenix.agriculture.orion.view.faces.standard.component.scenario;

import fr.quanenix.agriculture.orion.view.faces.standard.component.action.ButtonComponent;

import javax.faces.component.FacesComponent;

@FacesComponent("orion.component.ResetScenarioButton")
public class ResetScenarioButtonComponent extends ButtonComponent
{
}
