package fr.quanenix.agriculture.orion.view.faces.standard.component.layout;

import fr.quanenix.agriculture.orion.view.faces.core.AbstractBaseComponent;

import javax.faces.component.FacesComponent;

/**
 * Cette classe sert à mapper une balise JSF.
 * Elle ne ajoute aucun comportement particulier, autre que celui défini dans la classe mère.
 * Le comportement effectif est défini dans le Renderer courant positionné dans le faces-config.xml.
 *
 */
@FacesComponent("orion.component.BoxBody")
public class BoxBodyComponent extends AbstractBaseComponent {

    public BoxBodyComponent() {
    }

    /**
     * toString gives the key the attribute is stored under. CONTENT_PRIMARY maps to
     * "contentPrimary", matching the camel-case tag attribute.
     */
    public enum PropertyKeys {
        CONTENT_PRIMARY("contentPrimary");

        private String stringRepresentation;

        private PropertyKeys(String stringRepresentation) {
            this.stringRepresentation = stringRepresentation;
        }

        /**
         * A constant declared without a string falls back to its lower-cased name, e.g. FOO_BAR
         * gives "foo_bar", not camel case.
         */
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

}
