/*
 * Implemented by components that receive Order entries from child OrderComponents.
 */
package fr.quanenix.agriculture.orion.view.faces.standard.component.model;

import fr.quanenix.agriculture.orion.query.Order;

public interface Orderable {
	public void addOrder(Order order);
}
