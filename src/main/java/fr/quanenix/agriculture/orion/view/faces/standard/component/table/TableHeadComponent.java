package fr.quanenix.agriculture.orion.view.faces.standard.component.table;

import fr.quanenix.agriculture.orion.view.faces.core.AbstractBaseComponent;

import javax.faces.component.FacesComponent;

/**
 * The Class TableHeadComponent.
 * 
 * 
 * 
 */
@FacesComponent(value = TableHeadComponent.COMPONENT_TYPE)
public class TableHeadComponent extends AbstractBaseComponent {

	/** The Constant COMPONENT_TYPE. */
	public static final String COMPONENT_TYPE = "orion.component.TableHead";

	/** The Constant ROLE. */
	public static final String ROLE = "rowgroup";
}
