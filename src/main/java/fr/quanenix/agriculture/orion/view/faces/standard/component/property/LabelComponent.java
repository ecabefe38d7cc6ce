/*
 * Label whose 'for' target and visibility come from an associated ForProvider. Before encoding it
 * finds that provider, by looking up the 'for' id from the view root or, with no id, by walking up
 * from the label, and replaces a ControlComponent by the provider it points to. It then rewrites
 * 'for' to the provider's for value, or to empty when none is found. When hiddenWithProperty is
 * true, it also copies the provider's rendered and disabled states.
 */
package fr.quanenix.agriculture.orion.view.faces.standard.component.property;

import fr.quanenix.agriculture.orion.view.faces.core.AbstractBaseComponent;

import javax.faces.component.FacesComponent;
import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A label to attach to a JSF component
 * 
 * @attribute controller The controller ref the component belongs to
 * @attribute name The component name
 * @attribute for The associated component id
 * @attribute rendered Indicates if the component should be rendered
 */
@FacesComponent(value = "orion.component.Label")
public class LabelComponent extends AbstractBaseComponent {

    /**
     * forValue is stored under "for" through the toString override; the other keys use their
     * constant names.
     */
    public enum PropertyKeys {
        name,
        forValue("for"),
        hiddenWithProperty;

        String toString;

        PropertyKeys(String toString) {
            this.toString = toString;
        }

        PropertyKeys() {
        }

        @Override
        public String toString() {
            return ((this.toString != null) ? this.toString : super.toString());
        }
    }

    private static final Logger LOGGER = LoggerFactory.getLogger(LabelComponent.class);

    public String getFor() {
        return (String) getStateHelper().eval(PropertyKeys.forValue.toString());
    }

    public void setFor(final String newFor) {
        getStateHelper().put(PropertyKeys.forValue.toString(), newFor);
    }

    public Boolean getHiddenWithProperty() {
        return (Boolean) getStateHelper().eval(PropertyKeys.hiddenWithProperty.toString());
    }

    public void setHiddenWithProperty(final Boolean hiddenWithProperty) {
        getStateHelper().put(PropertyKeys.hiddenWithProperty.toString(), hiddenWithProperty);
    }

    public ForProvider findAssociatedComponent(final String forValue) {
        ForProvider forProvider = null;
        // Without an id the search starts at the label itself and goes up; with one, the view root
        // finds the component and the search goes up from it. A missing component gives null.
        if (forValue == null || forValue.equals("")) {
            forProvider = findForProvider(this);
        } else {
            final UIComponent component = FacesContext.getCurrentInstance().getViewRoot().findComponent(forValue);
            forProvider = findForProvider(component);
        }

        if (forProvider instanceof ControlComponent) {
            // A control is replaced by the provider it resolves to, which may be null.
            forProvider = forProvider.getForComponent();
        }

        return forProvider;
    }

    @Override
    public void prepareEncode(final FacesContext facesContext) {
        super.prepareEncode(facesContext);
        // Since updateForStates overwrites 'for', later encodes look up the rewritten value.
        updateRenderFromAssociatedComponent();
    }

    /**
     * Use associated component presence and authorization to know if this component is rendered or not
     */
    protected void updateRenderFromAssociatedComponent() {
        final ForProvider forProvider = findAssociatedComponent(getFor());
        updateForStates(forProvider);

        updateRenderedState(forProvider);
    }

    protected void updateRenderedState(final ForProvider forProvider) {
        // Applies only to non-control providers with hiddenWithProperty exactly TRUE (null counts
        // as false). The provider is prepared and its authorization state computed first, so the
        // label copies current values; the provider is cast to AbstractBaseComponent and
        // UIComponent.
        if (forProvider != null && !(forProvider instanceof ControlComponent) && Boolean.TRUE.equals(getHiddenWithProperty())) {
            ((AbstractBaseComponent) forProvider).prepareEncode(FacesContext.getCurrentInstance());
            forProvider.computeRenderedAndDisabledState();

            setRendered(((UIComponent) forProvider).isRendered());

            if (forProvider instanceof AbstractBaseComponent) {
                setDisabled(((AbstractBaseComponent) forProvider).isDisabled());
            }
        }
    }

    protected void updateForStates(final ForProvider forProvider) {
        // A provider that resolves to no target is treated like a missing one: 'for' is cleared to
        // empty and an info message is logged.
        if (forProvider == null || forProvider.getForComponent() == null) {
            LOGGER.info("Cannot find 'for' value for label {}", getId());
            setFor("");
        } else {
            setFor(forProvider.getForValue());
        }
    }

    /**
     * Starts with the given component itself, so a label that is a ForProvider would find itself.
     */
    protected final ForProvider findForProvider(final UIComponent currentComponent) {
        if (currentComponent == null) {
            return null;
        }
        if (currentComponent instanceof ForProvider) {
            return (ForProvider) currentComponent;
        }
        return findForProvider(currentComponent.getParent());
    }

}
