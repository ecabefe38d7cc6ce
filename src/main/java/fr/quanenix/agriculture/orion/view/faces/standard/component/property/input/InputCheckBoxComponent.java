/*
 * Property component whose wrapped value control is a boolean checkbox; it keeps the inherited
 * setup and then calls applySubmittedOnBlur, as the text inputs in AbstractInputComponent also do.
 */
package fr.quanenix.agriculture.orion.view.faces.standard.component.property.input;

import fr.quanenix.agriculture.orion.view.faces.standard.component.property.AbstractInputPropertyComponent;

import javax.faces.component.FacesComponent;
import javax.faces.component.UIOutput;
import javax.faces.component.html.HtmlSelectBooleanCheckbox;

/**
 * Component for use with inputOrionComponent
 * 
 * 
 */
@FacesComponent(value = "orion.component.Checkbox")
public class InputCheckBoxComponent extends AbstractInputPropertyComponent {

    /**
     * {@inheritDoc}
     */
    @Override
    protected UIOutput createWrappedValueComponent() {
        UIOutput wrapped = new HtmlSelectBooleanCheckbox();
        return wrapped;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void applyToComponent() {
        // The inherited setup runs first, so the blur submission is added on top of it.
        super.applyToComponent();

        applySubmittedOnBlur();

    }

}
