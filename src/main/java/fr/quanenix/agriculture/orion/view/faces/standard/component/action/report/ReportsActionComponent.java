/*
 * Registers the contextualized dropdown action under its own component type, adding no behaviour.
 */
package fr.quanenix.agriculture.orion.view.faces.standard.component.action.report;

import javax.faces.component.FacesComponent;

@FacesComponent("orion.component.ReportsAction")
public class ReportsActionComponent extends ContextualizedActionComponent {
}
