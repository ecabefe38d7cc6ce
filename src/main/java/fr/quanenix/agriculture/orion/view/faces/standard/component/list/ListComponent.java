/*
 * Extends the base list component with query handling. During controller initialization it lets
 * nested query forms pre-render and passes contextSensitive and maxObjects to the ListController.
 * It then merges the orders declared on the component into the controller's query, creating the
 * query if the controller has none. Orders live in the state helper; an order already present by
 * equals only updates the direction and case-sensitivity flags of the existing element, both when
 * added to the component and when merged into the query.
 */
package fr.quanenix.agriculture.orion.view.faces.standard.component.list;

import fr.quanenix.agriculture.orion.controller.list.ListController;
import fr.quanenix.agriculture.orion.query.Order;
import fr.quanenix.agriculture.orion.query.Query;
import fr.quanenix.agriculture.orion.view.faces.standard.component.data.DataProvider;
import fr.quanenix.agriculture.orion.view.faces.standard.component.data.RepeatBinder;
import fr.quanenix.agriculture.orion.view.faces.standard.component.model.Orderable;
import fr.quanenix.agriculture.orion.view.faces.standard.component.query.QueryFormComponent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.faces.component.FacesComponent;
import javax.faces.component.UIComponent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@FacesComponent(value="orion.component.List")
public class ListComponent extends AbstractListComponent 
        implements DataProvider, RepeatBinder, Orderable {
    
    /**
     * contextSensitive defaults to true, maxObjects has no default, and orders defaults to a new
     * empty list that is not stored.
     */
    protected static enum PropertyKeys {
        maxObjects
        , contextSensitive
        , orders
        ;
    }

    private static final Logger LOGGER = 
            LoggerFactory.getLogger( ListComponent.class );
    
    public boolean getContextSensitive() {
        return (Boolean)this.getStateHelper().eval( 
                PropertyKeys.contextSensitive, true);
    }

    public void setContextSensitive(boolean p_contextSensitive) {
        this.getStateHelper().put( PropertyKeys.contextSensitive, p_contextSensitive );
    }

    public Integer getMaxObjects() {
        // Returns null when unset, and that null is passed as is to the controller's
        // setMaxObjects.
        return (Integer)this.getStateHelper().eval( 
                PropertyKeys.maxObjects);
    }

    public void setMaxObjects(Integer p_maxObjects) {
        this.getStateHelper().put( PropertyKeys.maxObjects, p_maxObjects );
    }

    @Override
    protected void prepareControllerInitialization() {
        // Base setup runs first, then the query forms, then the controller settings, and the order
        // merge comes last.
        super.prepareControllerInitialization();
        this.prepareQueryFormIfNecessary();
        ListController listController = (ListController)this.getControllerInstance();
        listController.setContextSensitive( this.getContextSensitive() );
        listController.setMaxObjects( this.getMaxObjects() );
        this.updateQueryOrders(listController);
    }        
    
    protected void prepareQueryFormIfNecessary() {
        List<QueryFormComponent> queryFormComponentsList = this.findQueryForms(this); 
        for (QueryFormComponent queryFormComponent : queryFormComponentsList) {
            // Each query form found anywhere under this list receives earlyPreRender with this
            // list as its argument.
            queryFormComponent.earlyPreRender(this);
        }
    }
    
    /**
     * Depth-first, pre-order search over facets and children, including the starting component, so
     * forms nested in other forms are all returned, outer before inner.
     */
    protected final List<QueryFormComponent> findQueryForms(UIComponent uiComponent) {
        List<QueryFormComponent> queryFormComponentLists = new ArrayList<QueryFormComponent>();
        if (uiComponent instanceof QueryFormComponent) {
            queryFormComponentLists.add((QueryFormComponent)uiComponent);
        }
        Iterator<UIComponent> iterator = uiComponent.getFacetsAndChildren();
        while (iterator.hasNext()) {
            queryFormComponentLists.addAll(findQueryForms(iterator.next()));
        }
        return queryFormComponentLists;
    }
    
    protected void updateQueryOrders(ListController listController) {
        Query query = listController.getQuery();
        if (query == null) {
            query = listController.createQuery();
            listController.setQuery(query);
        }
        List<Order> viewOrders = this.getOrders();
        List<Order> queryOrders = query.getOrders();
        // With no query orders, an empty list is used only for the contains check, so every view
        // order goes through addOrder.
        if (queryOrders == null) {
            queryOrders = new ArrayList<Order>();
        }
        // Example: view orders A and B where the query already holds an order equal to A; the
        // query's copy of A takes A's ascending and case-sensitive flags, and B is appended with
        // addOrder.
        for (Order order : viewOrders) {
            if (queryOrders.contains(order)){
                this.updateIfPresent(order, queryOrders);
            } else {
                query.addOrder(order);
            }
        }
    }

    protected final void updateIfPresent(Order order, List<Order> orders) {
        // The flags are copied onto the existing equal element instead of replacing it, so it
        // keeps its position; an index of -1 leaves the list unchanged.
        int index = orders.indexOf(order);
        if (index != -1) {
            Order foundOrder = orders.get(index);
            foundOrder.setAscending(order.isAscending());
            foundOrder.setCaseSensitive(order.isCaseSensitive());
        }
    }
    
    @Override
    public void addOrder(Order order) {
        List<Order> orders = this.getOrders();
        if (orders.contains(order)) {
            LOGGER.debug(String.format("Order %s already added to list component", order));
            this.updateIfPresent(order, orders);
        } else {
            orders.add(order);
        }
        // getOrders returns a fresh unstored list when none is saved, so this put is what keeps a
        // first addition.
        this.setOrders(orders);
    }

    @SuppressWarnings("unchecked")
    public final List<Order> getOrders() {
        // Each call without a stored list yields a new empty list, so changes to it are lost
        // unless passed to setOrders.
        return (List<Order>)this.getStateHelper().eval( PropertyKeys.orders,
                new ArrayList<Order>());
    }
    public final void setOrders(List<Order> orders) {
        this.getStateHelper().put( PropertyKeys.orders, orders );
    }

	
}
