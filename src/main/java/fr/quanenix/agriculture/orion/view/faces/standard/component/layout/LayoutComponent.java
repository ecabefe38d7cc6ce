/*
 * Abstract base that stores a role string in the state helper under the key "ROLE", the enum
 * constant's name; getRole returns null until one is set.
 */
package fr.quanenix.agriculture.orion.view.faces.standard.component.layout;

import fr.quanenix.agriculture.orion.view.faces.core.AbstractBaseComponent;

public abstract class LayoutComponent extends AbstractBaseComponent {

    public enum PropertyKeys {
        ROLE
    }

    public LayoutComponent() {
    }

    public String getRole() {
        return (String) getStateHelper().eval(PropertyKeys.ROLE.toString());
    }

    public void setRole(String role) {
        getStateHelper().put(PropertyKeys.ROLE.toString(), role);
    }

}
