package fr.quanenix.agriculture.orion.view.faces.standard.component.table;

import fr.quanenix.agriculture.orion.view.faces.core.AbstractBaseComponent;

import javax.faces.component.FacesComponent;

/**
 * The Class TableFootComponent.
 * 
 * 
 * 
 */
@FacesComponent(value = TableFootComponent.COMPONENT_TYPE)
public class TableFootComponent extends AbstractBaseComponent {

	/** The Constant COMPONENT_TYPE. */
	public static final String COMPONENT_TYPE = "orion.component.TableFoot";

	/** The Constant ROLE. */
	public static final String ROLE = "rowgroup";

}
