package fr.quanenix.agriculture.orion.view.faces.standard.component.property.input;

import javax.faces.component.FacesComponent;
import javax.faces.component.UIOutput;
import javax.faces.component.html.HtmlInputSecret;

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

}
