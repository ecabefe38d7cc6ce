/*
 * Base for the options of a UserJunctions menu. Each option names a Junction bean in the injected
 * Kernel through junctionRef, and turns itself into a UISelectItem whose value is that bean's hash
 * code. The label, selected, disabled and just-created values live in the StateHelper, and the
 * label and disabled values may instead be bound through value expressions. The parent menu reads
 * getSelected and getJunction to pick a default and to map its value back to a bean, while update
 * and reset are handed to JunctionComponentHelper.
 */
package fr.quanenix.agriculture.orion.view.faces.standard.component.query.junction;

import fr.quanenix.agriculture.o2.kernel.Inject;
import fr.quanenix.agriculture.o2.kernel.Kernel;
import fr.quanenix.agriculture.orion.query.Query;
import fr.quanenix.agriculture.orion.query.expression.Junction;
import fr.quanenix.agriculture.orion.view.faces.core.AbstractBaseComponent;
import fr.quanenix.agriculture.orion.view.faces.standard.component.query.JunctionComponentHelper;
import fr.quanenix.agriculture.orion.view.faces.standard.component.query.QueryExpressionComponent;

import javax.el.ValueExpression;
import javax.faces.component.FacesComponent;
import javax.faces.component.UIComponent;
import javax.faces.component.UISelectItem;
import javax.faces.component.UIViewRoot;
import javax.faces.event.SystemEventListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Component that can be plugged to a <tt>UserJunctions</tt> component.
 * 
 */
@FacesComponent("orion.component.UserJunction")
public abstract class UserJunctionComponent extends AbstractBaseComponent implements SystemEventListener, QueryExpressionComponent {
    
    private static final Logger LOGGER = LoggerFactory.getLogger(UserJunctionComponent.class);
    /**
     * Name of the UISelectItem property that receives the label binding.
     */
    private static final String OUTPUT_SELECT_ITEM_LABEL_NAME = "itemLabel";
    /**
     * These names serve both as StateHelper keys and as attribute names for getValueExpression, so
     * renaming one changes which tag attribute is read.
     */
    protected enum PropertyKeys {
        
        justCreated, junctionRef, selected, junction, label, itemDisabled;
    }
    
    @Inject
    private Kernel kernel;
    
    @Override
    protected void preRenderView() {
        // Nothing is stored before the first pre-render, so the flag reads as the default true
        // until then and false afterwards. The check avoids writing state again on later renders.
        if(getJustCreated()) {
            setJustCreated(false);
        }
    }
    
    @Override
    protected void preRenderComponent() {
        // Nothing to do here
    }
    
    @Override
    public boolean isListenerForSource(Object source) {
        // Reacts only to events raised by this component itself or by the view root.
        if(source != this && !(source instanceof UIViewRoot)) {
            return false;
        }
        return true;
    }
    
    public Boolean getJustCreated() {
        return (Boolean) getStateHelper().eval(PropertyKeys.justCreated, true);
    }
    
    public void setJustCreated(Boolean created) {
        getStateHelper().put(PropertyKeys.justCreated, created);
    }
    
    public void setKernel(Kernel kernel) {
        this.kernel = kernel;
    }
    
    protected Kernel getKernel() {
        return kernel;
    }
    
    public String getJunctionRef() {
        return (String) getStateHelper().eval(PropertyKeys.junctionRef);
    }
    
    public void setJunctionRef(String junctionRef) {
        getStateHelper().put(PropertyKeys.junctionRef, junctionRef);
    }
    
    public Boolean getSelected() {
        return (Boolean) getStateHelper().eval(PropertyKeys.selected);
    }
    
    public void setSelected(Boolean selected) {
        getStateHelper().put(PropertyKeys.selected, selected);
    }
    
    public String getLabel() {
        return (String) getStateHelper().eval(PropertyKeys.label);
    }
    
    public void setLabel(String label) {
        getStateHelper().put(PropertyKeys.label, label);
    }
    
    public Object getValue() {
        // Throws IllegalStateException when the bean cannot be resolved. The returned hash code is
        // the value the menu stores, and getSelectedJunction compares it later.
        Junction junction = secureGetJunction();
        return junction.hashCode();
    }
    
    public boolean isItemDisabled() {
        // With nothing stored, the value defaults to false before it is unboxed.
        return (Boolean) getStateHelper().eval(PropertyKeys.itemDisabled, false);
    }
    
    public void setItemDisabled(Boolean disabled) {
        getStateHelper().put(PropertyKeys.itemDisabled, disabled);
    }
    
    public Junction getJunction() {
        String currentJunctionRef = getJunctionRef();
        // The bean is looked up in the kernel on every call, so the kernel must be set, either by
        // injection or through setKernel, before a reference is resolved. Without a reference the
        // result is null.
        if(currentJunctionRef == null) {
            return null;
        } else {
            Junction junction = (Junction) kernel.getBean(currentJunctionRef);
            return junction;
        }
    }
    
    /**
     * Create children components for options list.
     * 
     * @return the component for the labelled option.
     */
    public UIComponent createOutputComponent() {
        UISelectItem selectItem = new UISelectItem();
        
        // A bound label is passed on as the same expression, so it is evaluated when the item
        // renders. Otherwise the current static label is copied once.
        ValueExpression labelValueExpression = getValueExpression(PropertyKeys.label.toString());
        if(labelValueExpression != null) {
            // Use value expression to let the value provider control the text
            selectItem.setValueExpression(OUTPUT_SELECT_ITEM_LABEL_NAME, labelValueExpression);
        } else {
            // Use the label property
            selectItem.setItemLabel(getLabel());
        }
        
        ValueExpression itemDisabledValueExpression = getValueExpression(PropertyKeys.itemDisabled.toString());
        // The disabled flag follows the same rule: the binding is kept, or else the evaluated
        // value is copied, which defaults to false.
        if(itemDisabledValueExpression != null) {
            selectItem.setValueExpression(PropertyKeys.itemDisabled.toString(), itemDisabledValueExpression);
        } else {
            selectItem.setItemDisabled(isItemDisabled());
        }
        // This needs a resolvable junction, so building the options throws IllegalStateException
        // when a reference is unknown.
        selectItem.setItemValue(getValue());
        return selectItem;
    }
    
    /**
     * Non-null form of getJunction, used where the menu cannot go on without a bean. The exception
     * message names the missing reference.
     */
    protected final Junction secureGetJunction() {
        Junction currentJunction = getJunction();
        if(currentJunction == null) {
            throw new IllegalStateException(String.format("Junction %s not found, check kernel configuration", getJunctionRef()));
        }
        return currentJunction;
    }

    /**
     * Reverse mapping from UI to the related query elements.
     * 
     * @param query the query to update
     */
    @Override
    public void update(Query query) {
        JunctionComponentHelper.updateRecursively(this, query);
    }

    @Override
    public void reset() {
        JunctionComponentHelper.resetRecursively(this);
    }
    
}
