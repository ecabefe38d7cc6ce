package fr.quanenix.agriculture.orion.view.faces.standard.component.table.metric;

import fr.quanenix.agriculture.orion.view.faces.standard.component.table.TableMetricComponent;

import javax.faces.component.FacesComponent;

/**
 * The Class CountMetricComponent.
 * 
 * 
 * 
 */
@FacesComponent(value = "orion.component.Count")
public class CountMetricComponent extends TableMetricComponent {

}
