/*
 * Password input property component that wraps an HtmlInputSecret and, after the normal decode,
 * turns an empty submission into no submission at all.
 */
package fr.quanenix.agriculture.orion.view.faces.standard.component.property.input;

import javax.faces.component.FacesComponent;
import javax.faces.component.UIOutput;
import javax.faces.component.html.HtmlInputSecret;
import javax.faces.context.FacesContext;

@FacesComponent("orion.component.InputSecret")
public class InputSecretComponent extends AbstractInputComponent {

    /**
     * {@inheritDoc}
     */
    @Override
    protected UIOutput createWrappedValueComponent() {
        UIOutput wrapped = new HtmlInputSecret();
        return wrapped;
    }

    /**
     * Le secret n'est pas réaffiché : laissé vide, il garde la valeur enregistrée.
     */
    @Override
    public void processDecodes(FacesContext context) {
        super.processDecodes(context);
        // JSF skips validation when the submitted value is null, so no new local value is set;
        // this has to follow super.processDecodes, which fills in the submitted value.
        if ("".equals(getSubmittedValue())) {
            setSubmittedValue(null);
        }
    }

}
