package fr.quanenix.agriculture.orion.view.faces.standard.component.layout;

import fr.quanenix.agriculture.orion.view.faces.core.AbstractBaseComponent;

import javax.faces.component.FacesComponent;
import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;

/**
 * Cette classe sert à mapper une balise JSF.
 * Le comportement effectif est défini dans le Renderer courant positionné dans le faces-config.xml.
 *
 */
@FacesComponent("orion.component.Box")
public class BoxComponent extends AbstractBaseComponent {

    /**
     * toString gives the state key: FOLDED becomes "folded" by lowercasing, and rememberState uses
     * its explicit string. Getters and setters both go through toString, so their keys always
     * match.
     */
    public enum PropertyKeys {
        FOLDED, rememberState("rememberState");

        private String stringRepresentation;

        private PropertyKeys(String stringRepresentation) {
            this.stringRepresentation = stringRepresentation;
        }

        private PropertyKeys() {
            this(null);
        }

        @Override
        public String toString() {
            if (stringRepresentation != null) {
                return stringRepresentation;
            } else {
                return super.toString().toLowerCase();
            }
        }
    }

    @Override
    public void prepareEncode(FacesContext context) {
        super.prepareEncode(context);
    }

    /**
     * Only direct children are searched, and the first match wins; returns null when there is
     * none.
     */
    public BoxAltComponent getBoxAltComponent() {
        for (UIComponent child : this.getChildren()) {
            if (child instanceof BoxAltComponent) {
                return (BoxAltComponent) child;
            }
        }

        return null;
    }

    /**
     * @return le folded
     */
    public boolean isFolded() {
        // Defaults to false when the attribute was never set.
        return (Boolean) this.getStateHelper().eval(PropertyKeys.FOLDED.toString(), false);
    }

    /**
     * @param folded le folded à définir
     */
    public void setFolded(boolean folded) {
        this.getStateHelper().put(PropertyKeys.FOLDED.toString(), folded);
    }

    /**
     * @return le booléen de sauvegarde de la propriété
     */
    public boolean isRememberState() {
        return (Boolean) this.getStateHelper().eval(PropertyKeys.rememberState.toString(), false);
    }

    /**
     * @param rememberState le booléen de sauvegarde à définir
     */
    public void setRememberState(boolean rememberState) {
        this.getStateHelper().put(PropertyKeys.rememberState.toString(), rememberState);
    }

}
