package fr.quanenix.agriculture.orion.view.faces.standard.component.property.select;

import fr.quanenix.agriculture.o2.kernel.BeanDefinition;
import fr.quanenix.agriculture.o2.kernel.Inject;
import fr.quanenix.agriculture.o2.kernel.Kernel;
import fr.quanenix.agriculture.orion.Controller;
import fr.quanenix.agriculture.orion.controller.list.ListController;
import fr.quanenix.agriculture.orion.helper.BeanHelper;
import fr.quanenix.agriculture.orion.query.Order;
import fr.quanenix.agriculture.orion.query.Query;
import fr.quanenix.agriculture.orion.util.BindingExpressionBuffer;
import fr.quanenix.agriculture.orion.view.faces.converter.SelectPropertyItemConverter;
import fr.quanenix.agriculture.orion.view.faces.standard.component.model.ModelComponent;
import fr.quanenix.agriculture.orion.view.faces.standard.component.model.Orderable;
import fr.quanenix.agriculture.orion.view.faces.standard.component.property.AbstractInputPropertyComponent;
import fr.quanenix.agriculture.orion.view.faces.standard.component.property.AbstractPropertyComponent;
import fr.quanenix.agriculture.orion.view.faces.standard.component.property.event.EarlyPreRenderComponent;
import fr.quanenix.agriculture.orion.view.faces.standard.component.property.input.NullItem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.el.ELContext;
import javax.el.ExpressionFactory;
import javax.el.ValueExpression;
import javax.faces.component.UIComponent;
import javax.faces.component.UIInput;
import javax.faces.component.UIOutput;
import javax.faces.component.UISelectItems;
import javax.faces.context.FacesContext;
import javax.faces.model.SelectItem;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>
 * A JSF component controlling the input of an object as a selected object among other.
 * </p>
 */
public abstract class SelectComponent extends AbstractInputPropertyComponent implements Orderable, EarlyPreRenderComponent {
    
    private static final Logger LOGGER = LoggerFactory.getLogger(SelectComponent.class);
    
    /**
     * The componentID's suffix of the items UI component
     */
    public static final String ITEMS_COMPONENT_ID_SUFFIX = "items";
    /**
     * The binding's field name of the list of available objects.
     */
    public static final String OPTIONS_BINDING = "optionsBinding";
    /**
     * The value binding path for the list model.
     */
    public static final String LIST_MODEL_VALUE_PATH = "listModel.objects";
    
    /** The primary buisness object container. */
    @Inject
    Kernel kernel;
    
    /**
     * {@inheritDoc}
     */
    @Override
    protected void applyToComponent() {
        super.applyToComponent();
        // Set after super.applyToComponent() returns, so this converter is the one this method
        // leaves on the component.
        setConverter(new SelectPropertyItemConverter());
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    protected void applyJavascriptEventBindingsToOutputComponent(UIOutput uiOutput) {
        // Must run before super so the generated onchange script is already in place when the
        // output's event bindings are applied.
        checkSubmittedOnChange();
        super.applyJavascriptEventBindingsToOutputComponent(uiOutput);
    }
    
    /**
     * Check if the submittedOnChange property has been activated. If set to <code>true</code> this will cause the
     * javascript submission script to be automatically added to the wrapped output component onchange property.
     */
    protected void checkSubmittedOnChange() {
        Boolean submittedOnChange = getSubmittedOnChange();
        // A null submittedOnChange counts as false and leaves onchange untouched.
        if (submittedOnChange != null && submittedOnChange) {
            String submitOnChangeScript = String.format("orion.form.submitParentForm('%s');",
                    generateIdForWrappedOutput());
            // A custom onchange and submittedOnChange are exclusive. An onchange equal to the
            // generated script is accepted, so a later pass that finds the script already set does
            // not throw.
            if (StringUtils.isNotBlank(getOnchange()) && !submitOnChangeScript.equals(getOnchange())) {
                throw new IllegalStateException(
                        "InputComboBox Properties onchange and submittedOnChange are exclusive. "
                                + "Only one of these properties should be filled");
            }
            setOnchange(submitOnChangeScript);
        }
    }
    
    /**
     * {@inheritDoc}
     * <p>
     * Create a dynamic {@link ListController} controller in the case of no controller is directly specified.
     * </p>
     */
    @Override
    protected void injectController() {
        // A controller ref given on the tag takes precedence. Only without one is a list
        // controller derived from the enclosing ModelComponent. The ref must be final before
        // super.injectController() resolves it, and the options binding built after it reads that
        // same ref.
        if (getControllerRef() == null) {
            registerDynamicListController();
        }
        super.injectController();
        createOptionsBindingValueExpression();
    }
    
    /**
     * <p>
     * Create a {@link ListController} instance bound dynamically to this select component instance.
     * </p>
     * <p>
     * A ListController will be discovered through the Kernel. If no list controller exists, a controller will be created
     * associated with a name built from the container name.
     * </p>
     */
    protected final void registerDynamicListController() throws IllegalStateException {
        // A dynamic controller name is derived from the enclosing container's controller, so a
        // select outside any ModelComponent and without an explicit controller ref fails here.
        ModelComponent parentComponent = findParentModelComponent(this);
        if (parentComponent == null) {
            throw new IllegalStateException("Can not find parent component of type ModelComponent.");
        }
        Controller containerController = parentComponent.getControllerInstance();
        String containerName = containerController.getName();
        String listControllerRefName = buildListControllerRefFromContainer(containerName);
        
        // An existing bean is reused, so every select whose container yields the same derived name
        // shares one controller definition.
        if (kernel.containsBean(listControllerRefName)) {
            LOGGER.trace(String.format("Kernel already contains ListController %s", listControllerRefName));
        } else {
            createKernelBeanDefinitionForDynamicListController(listControllerRefName);
        }
        setControllerRef(listControllerRefName);
    }
    
    /**
     * Create a Kernel bean definition for the dynamic list controller.
     * 
     * @param listControllerRefName the list controller name.
     */
    protected void createKernelBeanDefinitionForDynamicListController(String listControllerRefName) {
        BeanDefinition listCtrlBeanDef = kernel.createBeanDefinition(
                ListController.class.getName(), ListController.class.getName(), "session");
        kernel.registerBean(listControllerRefName, listCtrlBeanDef);
    }
    
    /**
     * Compute list controller's name from its container name.
     * 
     * @param containerName the container name.
     * @return the list controller name.
     */
    protected abstract String buildListControllerRefFromContainer(String containerName);
    
    /**
     * Retrieve the nearest parent being a ModelComponent. Search for this component a ModelComponent used to
     * contextualize the current select component.
     * 
     * @param fromUIComponent the origin component where resolve the search.
     * @return the nearest parent model component used to contextualize this select component.
     */
    protected final ModelComponent findParentModelComponent(UIComponent fromUIComponent) {
        // Walks up the parent chain starting with the component itself. Returns null once the root
        // is passed.
        if (fromUIComponent == null) {
            return null;
        }
        if (fromUIComponent instanceof ModelComponent) {
            return (ModelComponent) fromUIComponent;
        }
        return findParentModelComponent(fromUIComponent.getParent());
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    protected void prepareControllerInitialization() {
        super.prepareControllerInitialization();
        // The cast requires the controller, dynamic or given by ref, to be a ListController.
        ListController listController = (ListController) getControllerInstance();
        listController.setContextSensitive(getContextSensitive());
        listController.setMaxObjects(getMaxObjects());
        listController.setCacheable(getCacheable());
        listController.setBusinessClass(guessBusinessClass());
        
        updateQueryOrders(listController);
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void prepareEncode(FacesContext facesContext) {
        super.prepareEncode(facesContext);
        applyValueToOutputComponent();
        prepareEncodeSelectItems(facesContext);
    }
    
    /**
     * Apply the value to the output component.
     */
    protected abstract void applyValueToOutputComponent();
    
    /**
     * Apply a select item for NULL object (if nullable).
     * 
     * @param encodedItems the list of available items to be encoded.
     */
    protected abstract void prepareEncodeNullSelectItem(Collection encodedItems);
    
    /**
     * <p>
     * Prepare the select items of the combo box.
     * </p>
     * <p>
     * This method is called twice: once before the decoding process (in order to be sure that all possible options are
     * available in the component tree for validation) and once before encoding the wrapped table. Be careful to insure
     * that the items are not added twice.
     * </p>
     * 
     * @param facesContext the JSF context.
     */
    protected void prepareEncodeSelectItems(FacesContext facesContext) {
        /*
         * important remark: this method is called twice by a request: 1 - before the decoding process in order
         * to be sure that all the possible options are available in the component tree for validation 2 - and
         * another call before the output process.
         */
        Collection items = getOptions(facesContext);
        
        // A fresh list replaces the items value on each call, so the two calls per request never
        // duplicate items.
        Collection encodedItems = new LinkedList();
        // The null item, if any, is placed before the options in the list.
        prepareEncodeNullSelectItem(encodedItems);
        for (Object itemValue : items) {
            // The label stays empty when displayLabelProperty is set but resolves to null or
            // fails. Without that property the item's toString() is used.
            String itemLabel = StringUtils.EMPTY;
            if (getDisplayLabelProperty() != null) {
                try {
                    Object object = null;
                    object = BeanHelper.getPropertyValue(itemValue, getDisplayLabelProperty());
                    if (object != null) {
                        itemLabel = object.toString();
                    }
                } catch (Exception e) {
                    // A failing label lookup is logged and leaves an empty label, so one bad
                    // option does not abort the whole list.
                    LOGGER.error(e.getMessage(), e);
                }
            } else if (itemValue != null) {
                itemLabel = itemValue.toString();
            }
            // Null options get no item. getRealObject skips them as well.
            if (itemValue != null) {
                // The item value is the option's hashCode, not the object. getRealObject maps a
                // submitted hash back by scanning the same options, so the options and their hash
                // codes must be unchanged when the form is decoded. If two options share a hash
                // code, the first in iteration order wins.
                SelectItem encodedItem = new SelectItem(itemValue.hashCode(), itemLabel);
                encodedItems.add(encodedItem);
            }
        }
        
        secureGetSelectItemsComponent().setValue(encodedItems);
    }
    
    /**
     * {@inheritDoc}
     * <p>
     * Here we check existence of wrapped {@link UISelectItems} component to be sure it exists.
     * </p>
     */
    @Override
    protected void checkForWrappedComponents() {
        super.checkForWrappedComponents();
        checkForWrappedSelectItemsComponent();
    }
    
    /**
     * This method will check for existence of the {@link UISelectItems} wrapped component under the {@link UIInput}
     * wrapped component and create it if needed.
     * 
     * @return the select items components isntance or a new one.
     */
    protected final UISelectItems checkForWrappedSelectItemsComponent() {
        UISelectItems uiSelectItems = getSelectItemsComponent();
        if (uiSelectItems == null) {
            uiSelectItems = createWrappedSelectItemsComponent();
            addWrappedSelectItemsComponent(uiSelectItems);
        }
        return uiSelectItems;
    }
    
    /**
     * Add a {@link UISelectItems} to the component children.
     * 
     * @param wrapped added child.
     */
    protected final void addWrappedSelectItemsComponent(UISelectItems wrapped) {
        // The id is assigned before adding so that getSelectItemsComponent can find this child by
        // its suffix. The parent is set only if adding to the children list did not set it.
        wrapped.setId(generateIdForSelectItemsComponent());
        UIInput selectComponent = getSelectComponent();
        selectComponent.getChildren().add(wrapped);
        if (wrapped.getParent() == null) {
            wrapped.setParent(selectComponent);
        }
    }
    
    /**
     * Create an instance of a {@link UISelectItems}.
     * 
     * @return a new created wrapped {@link UISelectItems} instance.
     */
    protected UISelectItems createWrappedSelectItemsComponent() {
        UISelectItems wrapped = new UISelectItems();
        return wrapped;
    }
    
    /**
     * Returns non <code>null</code> selectItems component. If none found, an exception is thrown.
     * 
     * @return the select items wrapped component (should be non null).
     */
    public final UISelectItems secureGetSelectItemsComponent() {
        UISelectItems uiSelectItems = getSelectItemsComponent();
        if (uiSelectItems == null) {
            throw new IllegalStateException("Select Items component is null and should not");
        }
        return uiSelectItems;
    }
    
    /**
     * Search in component children for the select items component by its identifier.
     * 
     * @return the select items component (may be <code>null</code>).
     */
    public final UISelectItems getSelectItemsComponent() {
        UIInput selectComponent = getSelectComponent();
        return (UISelectItems) findChild(selectComponent, generateIdForSelectItemsComponent());
    }
    
    /**
     * Search in component children a component by its identifier.
     * 
     * @param component the parent component where to do the search.
     * @param childIdSuffix the child identifier suffix.
     * @return the find child component or <code>null</code> if not found.
     */
    protected final UIComponent findChild(UIComponent component, String childIdSuffix) {
        if (component.getChildCount() > 0) {
            for (UIComponent currentChild : (List<UIComponent>) component.getChildren()) {
                String currentChildId = currentChild.getId();
                // Matches by suffix and returns the first child whose id ends with it.
                if (currentChildId != null && currentChildId.endsWith(childIdSuffix)) {
                    return currentChild;
                }
            }
        }
        return null;
    }
    
    /**
     * Compute and return identifier for the wrapped select items component.
     * 
     * @return the selected items component identifier.
     */
    protected final String generateIdForSelectItemsComponent() {
        // String.valueOf turns a null id into "null". For example, an id of "country" gives
        // "countryitems" and a null id gives "nullitems", rather than throwing.
        return new StringBuilder(String.valueOf(getId())).append(ITEMS_COMPONENT_ID_SUFFIX).toString();
    }
    
    /**
     * Returns non <code>null</code> selectOne component. If none found, an exception is thrown.
     * 
     * @return the wrapped select components.
     */
    public abstract UIInput getSelectComponent();
    
    /**
     * Returns a collection of all accessible items.
     * 
     * @param context the faces context.
     * @return the collection of accessible collection, empty list if none.
     */
    protected Collection getOptions(FacesContext context) {
        ValueExpression itemsBindingValueExpression = getValueExpression(OPTIONS_BINDING);
        
        if (itemsBindingValueExpression != null) {
            // A missing binding or a null result both give the immutable Collections.EMPTY_LIST,
            // so callers must not add to the returned collection.
            Collection items = (Collection) itemsBindingValueExpression.getValue(context.getELContext());
            if (items != null) {
                return items;
            }
            return Collections.EMPTY_LIST;
        }
        return Collections.EMPTY_LIST;
    }
    
    /**
     * Retrieve the option object matching the given hash code.
     * <p>
     * If none matches, returns <code>null</code> for the null item of a nullable component, otherwise the first
     * option (or <code>null</code> if there are no options).
     * </p>
     * 
     * @param anHashCode the hashCode of the new selected object.
     * @return the matching option object.
     */
    public final Object getRealObject(int anHashCode) {
        Collection values = getOptions(getFacesContext());
        Iterator iterator = values.iterator();
        Object value;
        while (iterator.hasNext()) {
            value = iterator.next();
            if (value != null && value.hashCode() == anHashCode) {
                return value;
            }
        }
        // Fallback order after the scan. A nullable component maps the null item's hash to null.
        // Any other unmatched hash yields the first option, or null when there are none. The scan
        // runs first, so an option whose hashCode equals NullItem.NULL's is returned instead of
        // null.
        if (Boolean.TRUE.equals(getNullable()) && anHashCode == NullItem.NULL.hashCode()) {
            return null;
        }
        if (values.isEmpty()) {
            return null;
        }
        return values.iterator().next();
    }
    
    /**
     * Overriden {@inheritDoc} In order to set {@link SelectItem} before start the lifecycle.
     * 
     * @see javax.faces.component.UIInput#processValidators(javax.faces.context.FacesContext)
     */
    @Override
    public void processValidators(FacesContext context) {
        // Items are rebuilt before validation so the submitted value can be checked against the
        // available options. prepareEncode rebuilds them again for rendering.
        prepareEncodeSelectItems(context);
        super.processValidators(context);
    }
    
    /**
     * Guess the business class of the root object.
     * 
     * @return the class of the root object.
     */
    protected abstract Class<?> guessBusinessClass();
    
    /**
     * Construct and register the options binding value expression.
     */
    @SuppressWarnings("unchecked")
    protected void createOptionsBindingValueExpression() {
        // Built from the current controller ref, so it must run after the ref is final.
        String dataBinding = createModelBindingExpression();
        FacesContext facesContext = getFacesContext();
        ValueExpression valueExpression = createValueExpression(facesContext, dataBinding);
        setValueExpression(OPTIONS_BINDING, valueExpression);
    }
    
    /**
     * Construct and return a query result binding.
     * 
     * @return a query result binding.
     */
    protected String createModelBindingExpression() {
        BindingExpressionBuffer bindingExpressionBuffer = new BindingExpressionBuffer();
        bindingExpressionBuffer.addElement(getControllerRef());
        bindingExpressionBuffer.addElement(LIST_MODEL_VALUE_PATH);
        return bindingExpressionBuffer.getExpression();
    }
    
    /**
     * Construct and return a very usual list value expresion.
     * 
     * @param facesContext the faces context.
     * @param dataBinding the expression to value.
     */
    @SuppressWarnings("unchecked")
    protected ValueExpression createValueExpression(FacesContext facesContext, String dataBinding) {
        ELContext elContext = facesContext.getELContext();
        ExpressionFactory expressionFactory = facesContext.getApplication().getExpressionFactory();
        ValueExpression valueExpression = expressionFactory.createValueExpression(elContext, dataBinding,
                Collection.class);
        return valueExpression;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public Object getRootObject() {
        // The root object is the first selected object of the controller's container. Throws when
        // the controller, the container or the selection is missing.
        Controller controller = getControllerInstance();
        if (controller == null) {
            throw new IllegalStateException("Controller is null, can not get root object");
        }
        Controller container = controller.getContainer();
        if (container == null) {
            throw new IllegalStateException("Container is null, can not get root object");
        }
        Collection selection = container.getSelection();
        if (selection == null || selection.isEmpty()) {
            throw new IllegalStateException("Selection is null or empty, can not get root object");
        }
        return selection.iterator().next();
    }
    
    /**
     * Update order's caseSensitive and ascending properties only if the order already exists in the list.
     * 
     * @param order the base order.
     * @param orders the order list to notify.
     */
    protected final void updateIfPresent(Order order, List<Order> orders) {
        // Relies on Order.equals to locate the stored order. Only ascending and caseSensitive are
        // copied; other fields of the stored order are kept.
        int index = orders.indexOf(order);
        if (index != -1) {
            Order foundOrder = orders.get(index);
            foundOrder.setAscending(order.isAscending());
            foundOrder.setCaseSensitive(order.isCaseSensitive());
        }
    }
    
    /**
     * {@inheritDoc}
     * <p>
     * Check if the order already exists. If it is already exists, just update the current one with properties of the
     * given new one. Otherwise, add it.
     * </p>
     */
    @Override
    public void addOrder(Order order) {
        // When nothing is stored, getOrders returns a new list that eval does not keep. The
        // setOrders call below is what saves it in component state.
        List orders = getOrders();
        if (orders.contains(order)) {
            LOGGER.debug(String.format("Order %s already added to combo component", order));
            updateIfPresent(order, orders);
        } else {
            orders.add(order);
        }
        setOrders(orders);
    }
    
    /**
     * Update query orders to get all orders added to combo component.
     * 
     * @param listController the list controller where get the query.
     */
    protected void updateQueryOrders(ListController listController) {
        Query query = listController.getQuery();
        // A query created on first use is stored on the controller, so later calls work on the
        // same one.
        if (query == null) {
            query = listController.createQuery();
            listController.setQuery(query);
        }
        List viewOrders = getOrders();
        List queryOrders = query.getOrders();
        if (queryOrders == null) {
            queryOrders = new ArrayList();
        }
        // Orders equal to an existing query order update it in place; others go through
        // query.addOrder. When the query has no order list, the local empty list makes every view
        // order go through addOrder.
        for (Order order : (List<Order>) viewOrders) {
            if (queryOrders.contains(order)) {
                // order is already present, update the order
                updateIfPresent(order, queryOrders);
            } else {
                query.addOrder(order);
            }
        }
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void earlyPreRender(UIComponent source) {
        preRenderComponent();
    }
    
    public final List<Order> getOrders() {
        // The default list is not put into state. Callers that modify it must call setOrders.
        return (List<Order>) getStateHelper().eval(PropertyKeys.orders, new ArrayList());
    }
    
    public final void setOrders(List<Order> orders) {
        getStateHelper().put(PropertyKeys.orders, orders);
    }
    
    /**
     * Get the value of max objects found on the list controller.
     * 
     * @return this max objects for the list controller.
     */
    public Integer getMaxObjects() {
        return (Integer) getStateHelper().eval(PropertyKeys.maxObjects);
    }
    
    /**
     * Set the value of max objects found on the list controller.
     * 
     * @param maxObjects this max objects for the list controller.
     */
    public void setMaxObjects(Integer maxObjects) {
        getStateHelper().put(PropertyKeys.maxObjects, maxObjects);
    }
    
    /**
     * Get the value of context sensitive found on the list controller.
     * 
     * @return this context sensitive for the list controller.
     */
    public Boolean getContextSensitive() {
        return (Boolean) getStateHelper().eval(PropertyKeys.contextSensitive);
    }
    
    /**
     * Set the value of context sensitive found on the list controller.
     * 
     * @param contextSensitive this context sensitive for the list controller.
     */
    public void setContextSensitive(Boolean contextSensitive) {
        getStateHelper().put(PropertyKeys.contextSensitive, contextSensitive);
    }
    
    /**
     * Get the value of cacheable found on the list controller.
     * 
     * @return this cacheable for the list controller.
     */
    public Boolean getCacheable() {
        return (Boolean) getStateHelper().eval(PropertyKeys.cacheable);
    }
    
    /**
     * Set the value of cacheable found on the list controller.
     * 
     * @param cacheable this cacheable for the list controller.
     */
    public void setCacheable(Boolean cacheable) {
        getStateHelper().put(PropertyKeys.cacheable, cacheable);
    }
    
    /**
     * Get the value of nullable found on the list controller.
     * 
     * @return this nullable for the list controller.
     */
    public Boolean getNullable() {
        return (Boolean) getStateHelper().eval(PropertyKeys.nullable);
    }
    
    /**
     * Set the value of nullable found on the list controller.
     * 
     * @param nullable this nullable for the list controller.
     */
    public void setNullable(Boolean nullable) {
        getStateHelper().put(PropertyKeys.nullable, nullable);
    }
    
    /**
     * Get the value of display label property found on the list controller.
     * 
     * @return this display label property for the list controller.
     */
    public String getDisplayLabelProperty() {
        return (String) getStateHelper().eval(PropertyKeys.displayLabelProperty);
    }
    
    /**
     * Set the value of display label property found on the list controller.
     * 
     * @param displayLabelProperty this display label property for the list controller.
     */
    public void setDisplayLabelProperty(String displayLabelProperty) {
        getStateHelper().put(PropertyKeys.displayLabelProperty, displayLabelProperty);
    }
    
    /**
     * <p>
     * Specifies whether the onChange event triggered on this component causes the parent form of the component to be
     * submitted.
     * </p>
     * 
     * @return <code>true</code> if the onChange causes the parent form to be submitted.
     */
    public Boolean getSubmittedOnChange() {
        return (Boolean) getStateHelper().eval(PropertyKeys.submittedOnChange);
    }
    
    /**
     * <p>
     * Specifies whether the onChange event triggered on this component causes the parent form of the component to be
     * submitted.
     * </p>
     * 
     * @param submittedOnChange if <code>true</code> submits on change.
     */
    public void setSubmittedOnChange(Boolean submittedOnChange) {
        getStateHelper().put(PropertyKeys.submittedOnChange, submittedOnChange);
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void resetDefaultValue() {
        Object defaultValue = getDefaultValue();
        // With an EL-bound value, the default is written through the binding to the model;
        // otherwise it is stored locally. Clearing the submitted value makes the next render show
        // the default rather than the earlier input.
        ValueExpression valueValueExpression = getValueExpression(AbstractPropertyComponent.PropertyKeys.value.toString());
        if (valueValueExpression == null) {
            setValue(defaultValue);
        } else {
            valueValueExpression.setValue(getFacesContext().getELContext(), defaultValue);
        }
        setSubmittedValue(null);
    }
    
    /**
     * Overriden {@inheritDoc}
     * <p>
     * Open the controller associated with the combo box, rather than the root object.
     * </p>
     */
    @Override
    public String getOpenerController() {
        // Opens the container's controller, not this select's own list controller.
        return getControllerInstance().getContainer().getName();
    }
    
    /**
     * Values are kept in the component's StateHelper under these keys and so travel with the saved
     * component state.
     */
    protected enum PropertyKeys {
        /** submittedOnChangeProperty */
        submittedOnChange,
        /** maxObjects */
        maxObjects,
        /** contextSensitive property */
        contextSensitive,
        /** cacheable property */
        cacheable,
        /** nullable property */
        nullable,
        /** display label property */
        displayLabelProperty,
        /** orders to apply */
        orders,
        ;
    }
    
}
