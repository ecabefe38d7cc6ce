package fr.quanenix.agriculture.orion.view.faces.standard.component.action.dropdown;

import fr.quanenix.agriculture.orion.view.faces.core.AbstractBaseComponent;
import fr.quanenix.agriculture.orion.view.faces.standard.component.action.AbstractLabelActionComponent;
import fr.quanenix.agriculture.orion.view.faces.standard.component.icon.IconComponent;

import javax.faces.component.FacesComponent;
import javax.faces.context.FacesContext;

/**
 * UI Component showing as a simple button but which shows a menu DropdownMenuComponent of dropdowns
 * {@link fr.quanenix.agriculture.orion.view.faces.standard.component.action.dropdown.DropdownActionComponent}
 *
 */
@FacesComponent(value = "orion.component.DropdownButton")
public class DropdownButtonComponent extends AbstractBaseComponent {

    private static final String ICON_COMPONENT_ID_SUFFIX = "-dropdown-icon";

    public enum PropertyKeys {
        /**
         * Style class added to the div containing the button
         */
        BTN_STYLE_CLASS("btnStyleClass"),
        /**
         * Data-toggle property value for bootstrap
         */
        BTN_DATA_TOGGLE("btnDataToggle"),
        /**
         * Icon to add after the text
         */
        BTN_RIGHT_ICON("btnRightIcon"),
        /**
         * Id to a dropdown menu component
         */
        DROPDOWN_MENU("dropdownMenu"),
        /**
         * To set autofocus on the dropdown button
         */
        autofocus("autofocus");
        private String stringRepresentation;

        private PropertyKeys(String stringValue) {
            stringRepresentation = stringValue;
        }

        private PropertyKeys() {
            this(null);
        }

        /**
         * @see Enum#toString()
         */
        @Override
        public String toString() {
            // Every constant passes an explicit name, so the lowercased enum name is only a
            // fallback.
            return (stringRepresentation != null) ? stringRepresentation : super.toString().toLowerCase();
        }
    }

    /**
     * Post initialization, check for the inner icon component.
     *
     * @see AbstractBaseComponent#initialize()
     */
    @Override
    protected void initialize() {
        // The parent is initialized before the icon facet is checked.
        super.initialize();
        // if an Icon component is set (in Xhtml) or not
        checkForIconComponent();
    }

    /**
     * @param facesContext context facesContext
     */
    @Override
    public void prepareEncode(FacesContext facesContext) {
        // Runs after the parent's preparation; throws IllegalStateException if the icon facet is
        // missing.
        super.prepareEncode(facesContext);
        // applying attributes to underlying component icon
        applyAttributesToIconComponent();
    }

    /**
     * Create an icon Component of type {@link IconComponent}
     *
     * @return the instance created.
     */
    protected IconComponent createIconComponent() {
        IconComponent iconComponent = (IconComponent) createComponent(IconComponent.class,
                "orion.renderer.xhtml.Icon");
        getFacets().put(generateIdForIcon(), iconComponent);

        return iconComponent;
    }

    /**
     * Check if the Icon component is defined in xhtml, if not create it.
     */
    protected void checkForIconComponent() {
        IconComponent iconComponent = getIconComponent();
        // An icon declared in the xhtml under the generated facet name is kept, and only a missing
        // one is created.
        if (iconComponent == null) {
            createIconComponent();
        }
    }

    /**
     * Get icon component it is not null
     *
     * @return an instance of icon component.
     */
    protected final IconComponent secureGetIconComponent() {
        IconComponent iconComponent = getIconComponent();
        if (iconComponent == null) {
            throw new IllegalStateException("Icon component is null and should not");
        }
        return iconComponent;
    }

    /**
     * Apply the declared icon attribute of component to inner icon component.
     */
    protected void applyAttributesToIconComponent() {
        IconComponent iconComponent = secureGetIconComponent();

        String iconOnComponent = getIcon();
        if (iconOnComponent != null) {

            // contains() is a substring test: a current class "fa fa-cog" keeps its extra classes
            // for icon "fa-cog", and so does "fa-cog-alt".
            String currentStyleClass = iconComponent.getStyleClass();
            // if current style class already contains the icon set on the component, we don't set
            // the icon attribute again
            if (currentStyleClass == null) {
                iconComponent.setStyleClass(iconOnComponent);
            } else if (!currentStyleClass.contains(iconOnComponent)) {
                iconComponent.setStyleClass(iconOnComponent);
            }

        } else {
            // Clearing the class makes useIcon() return false, so no icon is rendered.
            iconComponent.setStyleClass(null);
        }
    }

    /**
     * To determine if a Icon component is used (and used to style).
     * @return true if an Icon should be rendered
     */
    public boolean useIcon() {
        IconComponent iconComponent = secureGetIconComponent();
        if (iconComponent.getStyleClass() != null) {
            return true;
        }
        return false;
    }

    /**
     * {@inheritDoc }
     *
     * @see fr.quanenix.agriculture.orion.view.faces.standard.component.action.AbstractLabelActionComponent#setLabel(java.lang.String)
     */
    public void setLabel(String label) {
        // Uses the label action's state keys, so label and icon share their attribute names with
        // label action components.
        getStateHelper().put(AbstractLabelActionComponent.PropertyKeys.LABEL, label);
    }

    /**
     * {@inheritDoc }
     *
     * @see fr.quanenix.agriculture.orion.view.faces.standard.component.action.AbstractLabelActionComponent#getLabel()
     */
    public String getLabel() {
        return (String) getStateHelper().eval(AbstractLabelActionComponent.PropertyKeys.LABEL);
    }

    /**
     * {@inheritDoc }
     *
     * @see fr.quanenix.agriculture.orion.view.faces.standard.component.action.AbstractLabelActionComponent#setIcon(java.lang.String)
     */
    public void setIcon(String icon) {
        getStateHelper().put(AbstractLabelActionComponent.PropertyKeys.ICON, icon);
    }

    /**
     * {@inheritDoc }
     *
     * @see fr.quanenix.agriculture.orion.view.faces.standard.component.action.AbstractLabelActionComponent#getIcon()
     */
    public String getIcon() {
        return (String) getStateHelper().eval(AbstractLabelActionComponent.PropertyKeys.ICON);
    }

    /**
     * Getter for the iconComponent encapsulated @see {@link IconComponent}}.
     *
     * @return the icon component
     */
    public IconComponent getIconComponent() {
        return (IconComponent) getFacet(generateIdForIcon());
    }

    public Boolean getAutofocus() {
        // An unset autofocus reads as FALSE, never null.
        return (Boolean) getStateHelper().eval(PropertyKeys.autofocus, Boolean.FALSE);
    }

    public void setAutofocus(Boolean focused) {
        getStateHelper().put(PropertyKeys.autofocus, focused);
    }

    /**
     * Generate an id for inner Icon component.
     *
     * @return the composed id.
     */
    protected String generateIdForIcon() {
        // A null id gives "null-dropdown-icon" instead of throwing; an id of "menuBtn" gives
        // "menuBtn-dropdown-icon". The icon is created and looked up under this key, so changing
        // the id after initialize() leaves the facet unreachable.
        return new StringBuilder(String.valueOf(getId())).append(ICON_COMPONENT_ID_SUFFIX).toString();
    }
}
