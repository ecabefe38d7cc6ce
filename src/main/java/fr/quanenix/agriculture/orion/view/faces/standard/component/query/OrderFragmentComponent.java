package fr.quanenix.agriculture.orion.view.faces.standard.component.query;

import fr.quanenix.agriculture.orion.query.Order;

/**
 * To adapt query branch.
 */
public interface OrderFragmentComponent {

    /**
     * Update order.
     * 
     * @param order
     */
    void update(Order order);

    /**
     * Reset component to its default settings.
     */
    void reset();

}
