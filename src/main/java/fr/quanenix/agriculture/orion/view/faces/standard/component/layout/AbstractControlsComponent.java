/*
 * Base for control-group components that keeps a layout string in the JSF state helper, so it
 * persists with the view state; getLayout returns null when unset.
 */
package fr.quanenix.agriculture.orion.view.faces.standard.component.layout;

import fr.quanenix.agriculture.orion.view.faces.core.AbstractBaseComponent;

public abstract class AbstractControlsComponent extends AbstractBaseComponent {

    protected enum PropertyKeys {
        layout
    }

    public AbstractControlsComponent() {
    }

    public String getLayout() {
        return (String) getStateHelper().eval(PropertyKeys.layout);
    }

    public void setLayout(String layout) {
        getStateHelper().put(PropertyKeys.layout, layout);
    }
}
