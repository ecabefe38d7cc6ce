/*
 * An order component that supplies a single Order.
 */
package fr.quanenix.agriculture.orion.view.faces.standard.component.query;

import fr.quanenix.agriculture.orion.query.Order;

public interface QueryOrderComponent extends OrderFragmentComponent {

    Order getOrder();
}
