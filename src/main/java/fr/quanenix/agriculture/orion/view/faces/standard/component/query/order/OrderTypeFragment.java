/*
 * Contract for a component that holds a sort direction: isAscending reads the direction, and
 * setAscending or setDescending sets it.
 */
package fr.quanenix.agriculture.orion.view.faces.standard.component.query.order;

import fr.quanenix.agriculture.orion.view.faces.standard.component.property.DefaultValueHolder;

public interface OrderTypeFragment extends DefaultValueHolder {

	Boolean isAscending();

	void setAscending();

	void setDescending();

}
