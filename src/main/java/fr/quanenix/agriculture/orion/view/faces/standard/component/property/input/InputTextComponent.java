package fr.quanenix.agriculture.orion.view.faces.standard.component.property.input;

import java.util.Map;

import javax.faces.component.FacesComponent;
import javax.faces.component.UIOutput;
import javax.faces.component.html.HtmlInputText;

/**
 * Component for use with inputOrionComponent
 * 
 * 
 */
@FacesComponent(value = "orion.component.InputText")
public class InputTextComponent extends AbstractInputComponent {

    /**
     * Enumeration of PropertyKey for this component rendering. some by inheritance from {@link AbstractInputComponent}
     */
    protected enum PropertyKeys {
        /**
         * This enum hides the parent's PropertyKeys inside this class. Inherited keys stay
         * reachable as AbstractInputComponent.PropertyKeys.
         */
        autocomplete
    }

    /**
     * @return use autocompletion when browser supports it
     */
    public Boolean getAutocomplete() {
        return (Boolean) getStateHelper().eval(PropertyKeys.autocomplete);
    }

    /**
     * 
     * @param autocomplete
     *            use autocompletion when browser supports it
     */
    public void setAutocomplete(Boolean autocomplete) {
        this.getStateHelper().put(PropertyKeys.autocomplete, autocomplete);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected UIOutput createWrappedValueComponent() {
        UIOutput wrapped = new HtmlInputText();
        return wrapped;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void applyCommonsToOutputComponent(UIOutput uiOutput) {
        // Attributes default behavior
        super.applyCommonsToOutputComponent(uiOutput);
        Map<String, Object> attributes = uiOutput.getAttributes();

        // Turn autocomplete off when explicitly disabled
        Boolean autocomplete = getAutocomplete();
        // Only an explicit false writes autocomplete="off". A null or true value leaves the
        // attribute unset, so the browser default applies.
        if (Boolean.FALSE.equals(autocomplete)) {
            attributes.put(PropertyKeys.autocomplete.toString(), "off");
        }
    }

}
