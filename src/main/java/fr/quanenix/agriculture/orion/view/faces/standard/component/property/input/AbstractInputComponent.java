package fr.quanenix.agriculture.orion.view.faces.standard.component.property.input;

import fr.quanenix.agriculture.orion.view.faces.standard.component.property.AbstractInputPropertyComponent;

import java.util.Map;

import javax.faces.component.UIOutput;

/**
 * Common class for component for subtag &lt;orion:inputTextarea&gt;, &lt;orion:inputText&gt;, &lt;orion:inputSecret&gt; tags...
 * 
 * @see InputSecretComponent
 * @see InputTextComponent
 * @see InputTextareaComponent
 * 
 * <p>
 * Common attributes are :
 * <ul>
 * <li>maxlength : (integer) Maximum number of characters to accept</li>
 * <li>placeholder : (weak) String displayed as input text as long as the field is empty (see {@link InputSecretComponent}</li>
 * <li>onvalidinput : (Javascript function) The JavaScript code executed after that the element changes in submission mode (on Blur etc...)
 * </li>
 * </ul>
 * </p>
 * 
 * 
 */
public abstract class AbstractInputComponent extends AbstractInputPropertyComponent {
    /**
     * Enumeration of PropertyKey for this component, some by inheritance from {@link AbstractInputPropertyComponent} and {@link UIInput}
     */
    protected enum PropertyKeys {
        /**
         * Enum constants are the state-helper keys, and their toString() names are also written as
         * the HTML attribute names.
         */
        maxlength, placeholder, onvalidinput
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void applyCommonsToOutputComponent(UIOutput uiOutput) {
        // Attributes default behavior
        super.applyCommonsToOutputComponent(uiOutput);
        Map<String, Object> attributes = uiOutput.getAttributes();

        // maxlength attribute
        Integer maxlength = getMaxlength();
        // A null, zero or negative maxlength writes no attribute, so the rendered field accepts
        // input of any length.
        if (maxlength != null && maxlength > 0) {
            attributes.put(PropertyKeys.maxlength.toString(), maxlength);
        }

        // placeholder attribute
        String placeholder = getPlaceholder();
        // Only null is skipped; an empty placeholder string is still passed to the wrapped
        // component.
        if (placeholder != null) {
            attributes.put(PropertyKeys.placeholder.toString(), placeholder);
        }
    }

    /**
     * Bind associated javascript event to {@link UIInput} components rendered on screen, then submit the value on blur
     * 
     * @param uiOutput
     *            component to bing with its associated javascript function if exist
     */
    @Override
    protected void applyJavascriptEventBindingsToOutputComponent(UIOutput uiOutput) {
        // Default bindings
        super.applyJavascriptEventBindingsToOutputComponent(uiOutput);

        // Submit value on blur
        applySubmittedOnBlur();
    }

    public Integer getMaxlength() {
        // StateHelper.eval returns the stored value, or evaluates a value expression bound under
        // the same key; it returns null when neither is set.
        return (Integer) getStateHelper().eval(PropertyKeys.maxlength);
    }

    public String getOnvalidinput() {
        return (String) getStateHelper().eval(PropertyKeys.onvalidinput);
    }

    public String getPlaceholder() {
        return (String) getStateHelper().eval(PropertyKeys.placeholder);
    }

    public void setMaxlength(Integer maxlength) {
        this.getStateHelper().put(PropertyKeys.maxlength, maxlength);
    }

    public void setOnvalidinput(String onvalidinput) {
        this.getStateHelper().put(PropertyKeys.onvalidinput, onvalidinput);
    }

    public void setPlaceholder(String placeholder) {
        this.getStateHelper().put(PropertyKeys.placeholder, placeholder);
    }

}
