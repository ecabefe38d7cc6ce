/*
 * Supplies its orders; getUserOrders takes all of them and skips the subtree.
 */
package fr.quanenix.agriculture.orion.view.faces.standard.component.query;

import fr.quanenix.agriculture.orion.query.Order;

import java.util.List;

public interface QueryOrderGroupComponent {
    
    List<Order> getOrders();
    
}
