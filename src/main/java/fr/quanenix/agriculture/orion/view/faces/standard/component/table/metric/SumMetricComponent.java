package fr.quanenix.agriculture.orion.view.faces.standard.component.table.metric;

import fr.quanenix.agriculture.orion.view.faces.standard.component.table.TableMetricComponent;

import javax.faces.component.FacesComponent;

/**
 * The Class SumMetricComponent.
 * 
 * 
 * 
 */
@FacesComponent(value = "orion.component.Sum")
public class SumMetricComponent extends TableMetricComponent {

}
