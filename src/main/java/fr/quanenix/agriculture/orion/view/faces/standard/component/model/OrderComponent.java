/*
 * Adds a sort order to its enclosing component just before the view renders. It builds an Order
 * from name, ascending (default true) and caseSensitive (default false). The direct parent must
 * implement Orderable, or an IllegalStateException is thrown. Each preRenderView call passes one
 * new Order to the parent's addOrder.
 */
package fr.quanenix.agriculture.orion.view.faces.standard.component.model;

import fr.quanenix.agriculture.orion.query.Order;
import fr.quanenix.agriculture.orion.view.faces.core.AbstractBaseComponent;

import javax.faces.component.FacesComponent;
import javax.faces.component.UIComponent;

@FacesComponent("orion.component.Order")
public class OrderComponent extends AbstractBaseComponent {
	
	public static final String COMPONENT_TYPE = "orion.component.Order";

	protected enum PropertyKeys {
		name, 
		ascending, 
		caseSensitive;
	}	
	
	@Override
	protected void preRenderView() {
		super.preRenderView();
		// Runs after the base pre-render work.
		applyOrderToQueryHolder();
	}

	protected void applyOrderToQueryHolder() {
		Orderable queryHolder = findQueryHolder();
		Order order = new Order(this.getName(), this.isAscending(), this.isCaseSensitive());
		queryHolder.addOrder(order);
	}
	
	public String getName() {
		return (String) getStateHelper().eval(PropertyKeys.name);
	}

	public void setName(String name) {
		getStateHelper().put(PropertyKeys.name, name);
	}

	public boolean isCaseSensitive() {
		// An unset attribute reads as false, so ordering is case-insensitive by default.
		return (Boolean) getStateHelper().eval(PropertyKeys.caseSensitive, false);
	}
	
	public void setCaseSensitive(boolean caseSensitive) {
		getStateHelper().put(PropertyKeys.caseSensitive, caseSensitive);
	}	

	public boolean isAscending() {
		// An unset attribute reads as true, so ordering is ascending by default.
		return (Boolean) getStateHelper().eval(PropertyKeys.ascending, true);
	}
	
	public void setAscending(boolean ascending) {
		getStateHelper().put(PropertyKeys.ascending, ascending);
	}
	

	protected Orderable findQueryHolder() {
		UIComponent parent = getParent();
		// Only the immediate parent is checked; ancestors further up are not searched.
		if (Orderable.class.isAssignableFrom(parent.getClass())) {
			return (Orderable) parent;
		}
		
		throw new IllegalStateException("Orderable not found");
	}	
}
