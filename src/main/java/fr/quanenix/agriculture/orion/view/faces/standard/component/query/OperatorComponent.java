package fr.quanenix.agriculture.orion.view.faces.standard.component.query;

import fr.quanenix.agriculture.o2.kernel.Inject;
import fr.quanenix.agriculture.o2.kernel.Kernel;
import fr.quanenix.agriculture.orion.query.Operator;
import fr.quanenix.agriculture.orion.view.faces.core.FamilyConfigurator;
import fr.quanenix.agriculture.orion.view.faces.core.listener.SystemEventListenerHelper;

import java.io.IOException;

import javax.faces.component.FacesComponent;
import javax.faces.component.UISelectItem;
import javax.faces.component.UIViewRoot;
import javax.faces.context.FacesContext;
import javax.faces.event.AbortProcessingException;
import javax.faces.event.PreRenderViewEvent;
import javax.faces.event.SystemEvent;
import javax.faces.event.SystemEventListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This component looks like a f:selectItem but use kernel to retrieve a
 * fr.quanenix.agriculture.orion.query.Operator using its identifier.
 * 
 * item value : hash code of the Operator
 */
@FacesComponent("orion.component.Operator")
public class OperatorComponent extends UISelectItem implements SystemEventListener {

    /** Class logger */
    private static final Logger LOGGER = LoggerFactory.getLogger(OperatorComponent.class);

    /**
     * Defaults are applied here, before attributes from the view are set, so tag attributes
     * override configured defaults.
     */
    public OperatorComponent() {
        super();
        // Defaults attribute values from configuration
        applyDefaultAttributesValues();

        // Subscribe to the pre render view event
        subscribeToPreRenderViewEvent();
    }

    /**
     * To track when component is just created by JSF and not reused.
     */
    private void subscribeToPreRenderViewEvent() {
        SystemEventListenerHelper.registerForPreRenderViewEvent(this);
    }

    @Override
    public final void processEvent(SystemEvent systemEvent) throws AbortProcessingException {
        FacesContext facesContext = FacesContext.getCurrentInstance();
        UIViewRoot viewRoot = facesContext.getViewRoot();
        // Only a PreRenderViewEvent raised by the view root clears the flag; events from this
        // component are accepted by isListenerForSource but do nothing here.
        if (systemEvent.getSource() == viewRoot && systemEvent instanceof PreRenderViewEvent) {
            // Viewroot wants to render
            if (getJustCreated()) {
                // The flag lives in the state helper, so false is saved with the view state and
                // survives postbacks; a freshly built component starts at true again.
                setJustCreated(false);
            }
        }
    }

    /**
     * @return true if this component is just created by JSF, false otherwise.
     *         <P>
     *         Initial value is true.
     */
    public Boolean getJustCreated() {
        // Defaults to true when never set.
        return (Boolean) getStateHelper().eval(PropertyKeys.justCreated, true);
    }

    /**
     * To set justCreated property.
     */
    public void setJustCreated(Boolean justCreated) {
        getStateHelper().put(PropertyKeys.justCreated, justCreated);
    }

    @Override
    public boolean isListenerForSource(Object source) {
        // Accepts events from this component and from any view root.
        if (source == this || source instanceof UIViewRoot) {
            return true;
        }
        return false;
    }

    @Inject
    private Kernel kernel;

    public void setKernel(Kernel kernel) {
        this.kernel = kernel;
    }

    protected Kernel getKernel() {
        return kernel;
    }

    /**
     * @return selected operator's ref.
     */
    public String getOperatorRef() {
        return (String) getStateHelper().eval(PropertyKeys.operatorRef);
    }

    /**
     * @param operatorRef
     */
    public void setOperatorRef(String operatorRef) {
        getStateHelper().put(PropertyKeys.operatorRef, operatorRef);
    }

    /**
     * @return true if this Operator is selected by default, null if not set.
     */
    public Boolean getSelected() {
        return (Boolean) getStateHelper().eval(PropertyKeys.selected);
    }

    /**
     * Select that Operator.
     */
    public void setSelected(Boolean selected) {
        getStateHelper().put(PropertyKeys.selected, selected);
    }

    public String getLabel() {
        return (String) getStateHelper().eval(PropertyKeys.label);
    }

    public void setLabel(String label) {
        getStateHelper().put(PropertyKeys.label, label);
    }

    /**
     * Disabled is held as the item's itemDisabled property.
     */
    public Boolean getDisabled() {
        return isItemDisabled();
    }

    public void setDisabled(Boolean disabled) {
        setItemDisabled(disabled);
    }

    /**
     * Get operator instance.
     * 
     * @return operator if found from Kernel by this component attribute operatorRef, null otherwise.
     */
    public Operator getOperator() {
        String currentOperatorRef = getOperatorRef();

        if (currentOperatorRef == null) {
            return null;
        }

        Kernel operatorHolderKernel = this.kernel;
        // The bean is cast to Operator, so operatorRef must name an Operator bean.
        Operator operator = (Operator) operatorHolderKernel.getBean(currentOperatorRef);

        // Runs on every lookup, including each render and each menu scan, so overrides must
        // tolerate repeated calls.
        applyToOperator(operator);

        return operator;
    }

    /** Applies default configured values to component attributes. */
    protected void applyDefaultAttributesValues() {
        LOGGER.debug("Apply default attributes for component {}", getId());
        // When the configurator is absent only an error is logged; construction continues without
        // defaults.
        FamilyConfigurator configurator = this.familyConfigurator;

        if (configurator == null) {
            LOGGER.error("FamilyConfigurator not injected for this component : {}", getId());
        } else {
            // Apply defaults
            configurator.applyDefaults(getFacesContext(), this);
        }
    }

    @Inject
    private FamilyConfigurator familyConfigurator;

    /**
     * Apply this component setup to operator.
     * 
     * @param operator to setup
     */
    protected void applyToOperator(Operator operator) {
        // Do nothing, specific implementation may override this method to customize
    }

    @Override
    public void encodeBegin(FacesContext context) throws IOException {

        Operator operator = secureGetOperator();

        // The item value is the operator hash code; the menu matches submitted values by hash
        // code, so operators in one menu need distinct hash codes.
        applyValue(operator);

        applyLabel(operator);

        // Value and label are set before the parent renders so the item is written with them.
        super.encodeBegin(context);
    }

    /** @return operator to render, exception if not found. */
    protected final Operator secureGetOperator() {
        Operator operator = getOperator();

        // Rendering aborts when operatorRef is unset or the kernel returns no operator.
        if (operator == null) {
            throw new IllegalStateException(
                    String.format("Operator %s not found, check kernel configuration", getOperatorRef()));
        }

        return operator;
    }

    protected final void applyLabel(Operator operator) {
        // Apply label
        String currentLabel = getLabel();
        // The toString label is stored once, so later renders keep it instead of recomputing.
        if (currentLabel == null) {
            currentLabel = operator.toString();
            setLabel(currentLabel);
        }

        setItemLabel(currentLabel);
    }

    protected final void applyValue(Operator operator) {
        // Apply value
        setItemValue(operator.hashCode());
    }

    /**
     * @return true if this operator is unary, false otherwise.
     */
    public Boolean getUnary() {
        return (Boolean) getStateHelper().eval(PropertyKeys.unary);
    }

    /**
     * @param unary to give for this component
     */
    public void setUnary(Boolean unary) {
        getStateHelper().put(PropertyKeys.unary, unary);
    }

    /*
     * Properties keys
     */
    protected enum PropertyKeys {
        /**
         * These names are the keys in saved state; renaming one drops values saved under the old
         * name.
         */
        justCreated, operatorRef, unary, selected, operator, label
    }
}
