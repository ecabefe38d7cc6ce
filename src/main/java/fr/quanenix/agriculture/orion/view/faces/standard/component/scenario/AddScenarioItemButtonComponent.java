/*
 * Registers a ButtonComponent subtype under the component type
 * orion.component.AddScenarioItemButton, with no added behaviour.
 */
package fr.quanenix.agriculture.orion.view.faces.standard.component.scenario;

import fr.quanenix.agriculture.orion.view.faces.standard.component.action.ButtonComponent;

import javax.faces.component.FacesComponent;

@FacesComponent("orion.component.AddScenarioItemButton")
public class AddScenarioItemButtonComponent extends ButtonComponent
{
}
