/*
 * Groups several order components. It collects their Orders into a list and spreads a Query's user
 * orders back over them by position. Descendants are gathered by depth-first search in document
 * order, so the n-th order component in the tree receives the n-th user order, and any components
 * left over are reset. Unlike the single-fragment lookup in UserOrderComponent, every match is
 * collected, but a match's own subtree is never searched.
 */
package fr.quanenix.agriculture.orion.view.faces.standard.component.query.order;

import fr.quanenix.agriculture.orion.query.Order;
import fr.quanenix.agriculture.orion.query.Query;
import fr.quanenix.agriculture.orion.view.faces.core.AbstractBaseComponent;
import fr.quanenix.agriculture.orion.view.faces.standard.component.query.OrderFragmentComponent;
import fr.quanenix.agriculture.orion.view.faces.standard.component.query.QueryFragmentComponent;
import fr.quanenix.agriculture.orion.view.faces.standard.component.query.QueryOrderComponent;
import fr.quanenix.agriculture.orion.view.faces.standard.component.query.QueryOrderGroupComponent;

import java.util.ArrayList;
import java.util.List;

import javax.faces.component.FacesComponent;
import javax.faces.component.UIComponent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * JSF Component for all order predicates
 */
@FacesComponent("orion.component.UserOrders")
public class UserOrdersComponent extends AbstractBaseComponent implements QueryFragmentComponent, QueryOrderGroupComponent
{
    private static final Logger LOGGER = LoggerFactory.getLogger(UserOrdersComponent.class);

    public UserOrdersComponent()
    {
    }

    @Override
    public List<Order> getOrders()
    {
        // The result is never null; it is empty when there are no order components or when all of
        // them return null.
        List<Order> orders = new ArrayList<>();
        
        List<QueryOrderComponent> ordersComponent = getQueryOrderComponents(this);
        for (QueryOrderComponent orderComponent : ordersComponent)
        {
            Order order = orderComponent.getOrder();
            if (order != null)
            {
                orders.add(order);
            }
        }
        return orders;
    }

    @Override
    public void update(Query query)
    {
        // A null query is logged at debug level and then rejected before any component is touched.
        if (query == null)
        {
            LOGGER.debug("the query passed as argument is null !");
            throw new IllegalStateException("query argument is null");
        }
        // A null list is treated like an empty one, so every component falls through to reset.
        List<Order> userOrders = query.getUserOrders();

        List<OrderFragmentComponent> ordersComponent = getOrderFragmentComponents(this);
        // Counts every user order seen, including orders that had no component to receive them.
        int currentIndex = 0;

        // update all user orders from the provided user orders
        if (userOrders != null)
        {
            for (Order order : userOrders)
            {
                // Orders beyond the number of components are dropped. For example, 3 orders and 2
                // components update components 0 and 1, skip the third order, and leave
                // currentIndex at 3.
                if (ordersComponent.size() >= (currentIndex + 1))
                {
                    ordersComponent.get(currentIndex).update(order);
                }
                currentIndex++;
            }
        }

        // reset (clear) unused user orders
        if (currentIndex <= ordersComponent.size())
        {
            for (int i = currentIndex; i < ordersComponent.size(); i++)
            {
                ordersComponent.get(i).reset();
            }
        }
    }

    @Override
    public void reset()
    {
        List<OrderFragmentComponent> ordersComponent = getOrderFragmentComponents(this);
        for (OrderFragmentComponent orderComponent : ordersComponent)
        {
            orderComponent.reset();
        }
    }

    /**
     * Collects every matching descendant in document order; a matched component's children are not
     * visited, so nested matches inside it are not collected.
     */
    protected List<QueryOrderComponent> getQueryOrderComponents(UIComponent component)
    {
        List<QueryOrderComponent> ordersComponent = new ArrayList<>();
        List<UIComponent> children = component.getChildren();
        for (UIComponent child : children)
        {	
            if (child instanceof QueryOrderComponent)
            {
                ordersComponent.add((QueryOrderComponent) child);
            }
            else
            {
                ordersComponent.addAll(getQueryOrderComponents(child));
            }
        }
        return ordersComponent;
    }

    /**
     * UserOrderComponent implements both this interface and QueryOrderComponent, so for such
     * children this list and the getOrders list address the same components in the same order.
     */
    protected List<OrderFragmentComponent> getOrderFragmentComponents(UIComponent component)
    {
        List<OrderFragmentComponent> ordersComponent = new ArrayList<>();
        List<UIComponent> children = component.getChildren();
        for (UIComponent child : children)
        {	
            if (child instanceof OrderFragmentComponent)
            {
                ordersComponent.add((OrderFragmentComponent) child);
            }
            else
            {
                ordersComponent.addAll(getOrderFragmentComponents(child));
            }
        }
        return ordersComponent;
    }

    @Override
    public void updateOperator(Query query)
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }
}
