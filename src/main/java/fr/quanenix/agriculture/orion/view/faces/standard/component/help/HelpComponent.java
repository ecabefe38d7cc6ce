/*
 * JSF help component that attaches a question-sign icon to itself and stores an optional integer
 * size in its saved state. On each prepareEncode it builds an IconComponent, sets its style class
 * and toggle title, and stores it as a facet whose name comes from the parent's id;
 * getIconComponent reads the facet back under that same name. getRendersChildren returns true, so
 * the renderer encodes the children itself.
 */
package fr.quanenix.agriculture.orion.view.faces.standard.component.help;

import fr.quanenix.agriculture.o2.kernel.Inject;
import fr.quanenix.agriculture.o2.kernel.Kernel;
import fr.quanenix.agriculture.orion.view.faces.core.AbstractBaseComponent;
import fr.quanenix.agriculture.orion.view.faces.core.renderer.Tags;
import fr.quanenix.agriculture.orion.view.faces.standard.component.icon.IconComponent;

import javax.faces.component.FacesComponent;
import javax.faces.context.FacesContext;

@FacesComponent("orion.component.Help")
public class HelpComponent extends AbstractBaseComponent {

    public static final String ICON_ID_SUFFIX = "-help-icon";
    private static final String HELP_ICON = "icon-question-sign";
    public static final String TOGGLE_ICON_ALT_TEXT = "Afficher/Masquer l'aide";

    @Inject
    protected Kernel kernel;

    protected enum PropertyKeys {
        size
    }

    @Override
    public boolean getRendersChildren() {
        return true;
    }

    public HelpComponent() {
    }

    @Override
    public void prepareEncode(FacesContext context) {
        super.prepareEncode(context);
        // A new icon is built on every call, and because the facet name stays the same it replaces
        // the previous icon rather than adding one.
        initIcon();
    }

    protected void initIcon() {
        IconComponent iconFoldBox = (IconComponent) createComponent(IconComponent.class,
                "orion.renderer.xhtml.Icon");
        iconFoldBox.setControllerRef(getControllerRef());

        iconFoldBox.getAttributes().put(Tags.Attributes.STYLE_CLASS.toString(), HELP_ICON);
        iconFoldBox.setTitle(TOGGLE_ICON_ALT_TEXT);

        getFacets().put(generateIdForIcon(), iconFoldBox);
    }

    protected String generateIdForIcon() {
        // For a parent with id "form1" this gives "form1-help-icon"; a null parent id gives
        // "null-help-icon", and a component with no parent fails here.
        return new StringBuilder(String.valueOf(getParent().getId())).append(ICON_ID_SUFFIX).toString();
    }

    public IconComponent getIconComponent() {
        // Returns null until prepareEncode has stored the icon, or if the parent's id has changed
        // since then.
        return (IconComponent) getFacet(generateIdForIcon());
    }

    public Integer getSize() {
        // The value is null when no size has been set or bound.
        return (Integer) getStateHelper().eval(PropertyKeys.size);
    }

    public void setSize(Integer size) {
        getStateHelper().put(PropertyKeys.size, size);
    }

}
