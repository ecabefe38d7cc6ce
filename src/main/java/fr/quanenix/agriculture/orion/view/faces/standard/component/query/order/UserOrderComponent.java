/*
 * Builds one sort Order from two descendant fragments: an OrderChoiceFragment that supplies the
 * property name and an OrderTypeFragment that supplies the direction. It also pushes an existing
 * Order back into those fragments, or resets them. getOrder, update and reset find the fragments
 * they need by a depth-first search of the child tree, and throw IllegalStateException if a needed
 * fragment is absent. The optional caseSensitive attribute lives in the JSF state helper and is
 * applied to a built Order only when it has a value.
 */
package fr.quanenix.agriculture.orion.view.faces.standard.component.query.order;

import fr.quanenix.agriculture.orion.query.Order;
import fr.quanenix.agriculture.orion.view.faces.core.AbstractBaseComponent;
import fr.quanenix.agriculture.orion.view.faces.standard.component.query.OrderFragmentComponent;
import fr.quanenix.agriculture.orion.view.faces.standard.component.query.QueryOrderComponent;

import java.util.Iterator;
import java.util.List;

import javax.faces.component.FacesComponent;
import javax.faces.component.UIComponent;

/**
 * JSF Component for column (field) and order (asc/desc) choice
 */
@FacesComponent("orion.component.UserOrder")
public class UserOrderComponent extends AbstractBaseComponent implements OrderFragmentComponent, QueryOrderComponent
{
    /**
     * The constant names serve as state-helper keys; eval looks first for a local value and then
     * for a value expression registered under the same name.
     */
    protected enum PropertyKeys
    {
        caseSensitive;
    }

    /**
     * Build an Order from the choices made by the user
     */
    @Override
    public Order getOrder()
    {
        Order order;

        // Only a String property name produces an Order, so a missing choice (null) or a
        // non-String value makes getOrder return null; UserOrdersComponent.getOrders skips such
        // nulls.
        Object orderPropertyName = getOrderChoiceFragment().getOrderPropertyName();
        if (orderPropertyName != null && orderPropertyName instanceof String)
        {
            // determine the order type
            Boolean isAscendingOrder = getOrderTypeFragment().isAscending();
            order = new Order((String)orderPropertyName, isAscendingOrder);
            
            // Compute the case-sensitivity based on this component's parameter
            Boolean caseSensitive = getCaseSensitive();
            // When the attribute is unset, the Order keeps whatever case sensitivity its
            // constructor gave it.
            if (caseSensitive != null)
            {
                order.setCaseSensitive(caseSensitive);
            }
        }
        else
        {
            order = null;
        }
        return order;
    }

    /**
     * Wraps the tree search so that callers never receive null.
     */
    protected OrderChoiceFragment getOrderChoiceFragment()
    {
        OrderChoiceFragment orderChoiceFrg = getOrderChoiceFragment(this);
        if (orderChoiceFrg == null)
		{
            throw new IllegalStateException("UserOrderComponent must contain an OrderChoiceFragment");
        }
        return orderChoiceFrg;
    }

    /**
     * Pre-order, depth-first search where the first match in document order wins, and a matching
     * child's own subtree is not searched. For example, with children [panel containing only an
     * OrderTypeFragment, OrderChoiceFragment], the panel is searched first and yields null, then
     * the second child matches.
     */
    protected OrderChoiceFragment getOrderChoiceFragment(UIComponent component)
    {
        List<UIComponent> children = component.getChildren();
        OrderChoiceFragment orderChoiceFrg = null;
        if (children != null)
        {
            for (UIComponent child : children)
            {	
                if (child instanceof OrderChoiceFragment)
                {
                    orderChoiceFrg = (OrderChoiceFragment) child;
                }
                else
                {
                    orderChoiceFrg = getOrderChoiceFragment(child);
                }
                // The variable is overwritten on each pass, so the check must come after every
                // assignment to stop at the first match.
                if (orderChoiceFrg != null)
                {
                    break;
                }
            }
        }
        return orderChoiceFrg;
    }

    /**
     * Same as the choice lookup, with the same first-match rule.
     */
    protected OrderTypeFragment getOrderTypeFragment()
    {
        OrderTypeFragment orderTypeFrg = getOrderTypeFragment(this);
        if (orderTypeFrg == null)
		{
            throw new IllegalStateException("UserOrderComponent must contain an OrderTypeFragment");
        }
        return orderTypeFrg;
    }

    protected OrderTypeFragment getOrderTypeFragment(UIComponent component)
    {
        List<UIComponent> children = component.getChildren();
        OrderTypeFragment orderTypeFrg = null;
        if (children != null)
        {
            for (UIComponent child : children)
            {	
                if (child instanceof OrderTypeFragment)
                {
                    orderTypeFrg = (OrderTypeFragment) child;
                }
                else
                {
                    orderTypeFrg = getOrderTypeFragment(child);
                }
                if (orderTypeFrg != null)
                {
                    break;
                }
            }
        }
        return orderTypeFrg;
    }

    @Override
    public void update(Order order)
    {
        // update the fields with the parameter Order
        OrderChoiceFragment orderChoiceFragment = getOrderChoiceFragment();
        // The order must not be null. Only the property name and the direction are copied back;
        // the Order's case sensitivity is not written to this component.
        orderChoiceFragment.setOrderPropertyValue(order.getPropertyName());
        
        OrderTypeFragment orderTypeFragment = getOrderTypeFragment();
        if (order.isAscending())
        {
            orderTypeFragment.setAscending();
        }
        else
        {
            orderTypeFragment.setDescending();
        }
    }

    @Override
    public void reset()
    {
        // Both fragments must exist, or the first missing one throws before anything else is
        // reset.
        getOrderChoiceFragment().resetDefaultValue();
        getOrderTypeFragment().resetDefaultValue();
    }

    public Boolean getCaseSensitive()
    {
        return (Boolean) getStateHelper().eval(PropertyKeys.caseSensitive);
    }

    public void setCaseSensitive(Boolean caseSensitive)
    {
        getStateHelper().put(PropertyKeys.caseSensitive, caseSensitive);
    }
}
