package fr.quanenix.agriculture.orion.view.faces.standard.component.table.metric;

import fr.quanenix.agriculture.orion.view.faces.standard.component.table.TableMetricComponent;

import javax.faces.component.FacesComponent;

/**
 * The Class AverageMetricComponent.
 * 
 * 
 * 
 */
@FacesComponent(value = "orion.component.Average")
public class AverageMetricComponent extends TableMetricComponent {

}
