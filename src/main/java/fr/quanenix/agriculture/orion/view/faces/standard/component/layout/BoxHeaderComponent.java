package fr.quanenix.agriculture.orion.view.faces.standard.component.layout;

import fr.quanenix.agriculture.orion.view.faces.core.AbstractBaseComponent;
import fr.quanenix.agriculture.orion.view.faces.core.renderer.Tags;
import fr.quanenix.agriculture.orion.view.faces.standard.component.icon.IconComponent;

import javax.faces.component.FacesComponent;
import javax.faces.context.FacesContext;

/**
 * <div class="orion-demo"> <orion:box header="Base"> <orion:boxHeader> This is the header of a box. </orion:boxHeader> <p>This
 * is the body of a box.</p> </orion:box> </div> <b>HTML</b>
 *
 * <pre>
 * <code lang="xhtml">
 * &lt;orion:box header="Base">
 *     &lt;orion:boxHeader>
 *         This is the header of a box.
 *     &lt;/orion:boxHeader>
 *     &lt;p>This is the body of a box.&lt;/p>
 * &lt;/orion:box>
 * </code>
 * </pre>
 *
 * <br/>
 * Vous pouvez associer une icône à cette entête:
 * <div class="orion-demo"> <orion:box header="Icon"> <orion:boxHeader icon="edit"> This is the header of a
 * box. </orion:boxHeader> <p>This is the body of a box.</p> </orion:box> </div> <b>HTML</b>
 *
 * <pre>
 * <code lang="xhtml">
 * &lt;orion:box header="Icon">
 *     &lt;orion:boxHeader icon="edit">
 *         This is the header of a box.
 *     &lt;/orion:boxHeader>
 *     &lt;p>This is the body of a box.&lt;/p>
 * &lt;/orion:box>
 * </code>
 * </pre>
 *
 * Les icônes peuvent être animées, sans border sans marges internes entre le texte et l'icône:
 * <div class="orion-demo"> <orion:box header="Spin Icon (no border, fixed)"> <orion:boxHeader icon="cog"
 * iconSpin="true" iconNoBorder="true" iconFixedWidth="true"> Cog Box in action. </orion:boxHeader> <p>Good work, keep on
 * working.</p> </orion:box> </div> <b>HTML</b>
 *
 * <pre>
 * <code lang="xhtml">
 * &lt;orion:box header="Spin Icon (no border, fixed)">
 *     &lt;orion:boxHeader icon="cog" iconSpin="true" iconNoBorder="true" iconFixedWidth="true">
 *         Cog Box in action.
 *     &lt;/orion:boxHeader>
 *     &lt;p>Good work, keep on working.&lt;/p>
 * &lt;/orion:box>
 * </code>
 * </pre>
 */
@FacesComponent("orion.component.BoxHeader")
public class BoxHeaderComponent extends AbstractBaseComponent {

    /**
     * The facet key is the parent id plus this suffix, e.g. "box1-toggle-icon".
     */
    public static final String TOGGLE_ICON_ID_SUFFIX = "-toggle-icon";
    private static final String TOGGLE_ICON_FOLD = "icon-chevron-up";
    private static final String TOGGLE_ICON_UNFOLD = "icon-chevron-down";
    private static final String TOGGLE_ICON_ALT_TEXT = "Plier/Déplier la boite";

    /**
     * toString yields the camel-case attribute keys, e.g. ROW_STYLE gives "rowStyle".
     */
    public enum PropertyKeys {
        ROW_STYLE("rowStyle"),
        TEXT_ROW_ALIGNMENT("textRowAlignment"),
        ICON_ROW_ALIGNMENT("iconRowAlignment");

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

    public BoxHeaderComponent() {
    }

    @Override
    public void prepareEncode(FacesContext context) {
        super.prepareEncode(context);
        // Runs after the base preparation on every encode, so a fresh icon replaces the previous
        // facet each time.
        initIcon();
    }

    protected void initIcon() {
        IconComponent iconFoldBox = (IconComponent) createComponent(IconComponent.class,
                "orion.renderer.xhtml.Icon");
        iconFoldBox.setControllerRef(this.getControllerRef());

        // Only a box parent gets the chevron-up class. Under any other parent the icon has a title
        // but no style class.
        if (getParent() instanceof BoxComponent) {
            iconFoldBox.getAttributes().put(Tags.Attributes.STYLE_CLASS.toString(), TOGGLE_ICON_FOLD);
        }
        iconFoldBox.setTitle(TOGGLE_ICON_ALT_TEXT);

        // The key uses the parent's id, not this header's, so two headers under the same parent
        // would share one facet entry.
        getFacets().put(new StringBuilder(String.valueOf(getParent().getId())).append(TOGGLE_ICON_ID_SUFFIX).toString(),
                iconFoldBox);
    }

}
