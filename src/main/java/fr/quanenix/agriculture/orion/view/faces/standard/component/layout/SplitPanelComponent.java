package fr.quanenix.agriculture.orion.view.faces.standard.component.layout;

import fr.quanenix.agriculture.orion.view.faces.standard.component.icon.IconComponent;
import fr.quanenix.agriculture.orion.view.faces.standard.component.layout.grid.RowComponent;

import javax.faces.component.FacesComponent;
import javax.faces.context.FacesContext;

/**
 * <div class="orion-demo"> <orion:splitPanel> <orion:box> <orion:boxHeader><i class="icon-edit"/> Markup </orion:boxHeader>
 * <orion:editor code="xml" codeEncoding="Text"> <xhtml/> <jsxElt name="BS:plainHtmlTag">from-html (continues on)</jsxElt> to
 * a-java-object! </orion:editor> </orion:box> <orion:box> <orion:boxHeader><i class="icon-file-alt"/> Result</orion:boxHeader>
 * <orion:table> Some interesting text </orion:table> </orion:box> </orion:splitPanel> </div> <b>HTML</b>
 *
 * <pre>
 * <code lang="xhtml">
 * &lt;orion:splitPanel>
 *  &lt;orion:box>
 *   &lt;orion:boxHeader>&lt;i class="icon-edit">&lt;/i> Markup&lt;/orion:boxHeader>
 *   &lt;orion:editor code="xml" codeEncoding="Text">
 *   &lt;xhtml/>
 *   &lt;jsxElt name="BS:plainHtmlTag">from-html (continues on)&lt;/jsxElt> to a-java-object!
 *   &lt;/orion:editor>
 *  &lt;/orion:box>
 *  &lt;orion:box>
 *   &lt;orion:boxHeader icon="file-alt"> Result&lt;/orion:boxHeader>
 *   &lt;orion:table>
 *     Some interesting text
 *   &lt;/orion:table>
 *  &lt;/orion:box>
 * &lt;/orion:splitPanel>
 * </code>
 * </pre>
 *
 * <p>
 * Définit la balise &lt;orion:splitPanel/> où l'on peut afficher deux panels pouvant être intérchangés et réduits de méninère transitoire
 * en cliquant sur le bouton de réduction visible en bas de chaque panel.
 * On associe par défaut une seule et unique orion:box à chacune des parties comme dans démo ci-dessus, le seul attribut requis de la
 * balise orion:splitPanel est le size qui en réalité est utilisé par le gestionnaire du panel sur la largeur en classe boostrap, qui est
 * appliquée exclusivement à la premier panel qui est le même nommé à gauche.
 * </p>
 * <p>
 * Par défaut le panel de gauche est le panel réduit (hidden pane) mais on peut spécifier qu'il s'agit du panel de droite en ajoutant en
 * plus un attribut hiddenPanel qui a la valeur "right", ce qui copie un comportement inverse automatiquement.
 * </p>
 */
@FacesComponent("orion.component.SplitPanel")
public class SplitPanelComponent extends RowComponent {

    public static final String FOLD_SPLIT_PANE_SFX = "-foldSplitPane";

    private IconComponent iconFoldPanel;

    /**
     * toString gives "left" or "right", the values hiddenPanel accepts. Each constant also carries
     * a float class, a title message key and a chevron icon class.
     */
    public enum Position {
        LEFT("pull-left", "view.faces.standard.splitPanel.left.title", "icon-chevron-left"), RIGHT("pull-right",
                "view.faces.standard.splitPanel.right.title", "icon-chevron-right");

        private String styleClass;
        private String titleI18nKey;
        private String iconStyleClass;

        private Position(String styleClass, String titleI18nKey, String iconStyleClass) {
            this.styleClass = styleClass;
            this.titleI18nKey = titleI18nKey;
            this.iconStyleClass = iconStyleClass;
        }

        @Override
        public String toString() {
            return super.toString().toLowerCase();
        }

        public String getStyleClass() {
            return styleClass;
        }

        /**
         * These setters change the single shared constant, so a change affects every split panel
         * in the application.
         */
        public void setStyleClass(String styleClass) {
            this.styleClass = styleClass;
        }

        public String getTitleI18nKey() {
            return titleI18nKey;
        }

        public void setTitleI18nKey(String titleI18nKey) {
            this.titleI18nKey = titleI18nKey;
        }

        public String getIconStyleClass() {
            return iconStyleClass;
        }

        public void setIconStyleClass(String iconStyleClass) {
            this.iconStyleClass = iconStyleClass;
        }

    }

    /**
     * SplitPanelComponent.PropertyKeys.
     *
     */
    protected enum PropertyKeys {
        hiddenPanel;
    }

    /**
     * permet de définir le panel caché.
     *
     * @param hiddenPanel le nouveau panel caché left/right
     */
    public void setHiddenPanel(String hiddenPanel) {

        // Expected to be "left" or "right". The value is stored as given, with no check.
        getStateHelper().put(PropertyKeys.hiddenPanel.toString(), hiddenPanel);
    }

    /**
     * retourne le panel caché.
     *
     * @return hiddenPanel
     */
    public String getHiddenPanel() {
        // Returns null when the value is neither set nor bound. The left-panel default described
        // above is not applied here.
        return (String) getStateHelper().eval(PropertyKeys.hiddenPanel.toString());
    }

    @Override
    public void prepareEncode(FacesContext context) {
        super.prepareEncode(context);

        // The icon sits in a plain field, not a facet. It is therefore not saved with the
        // component state and stays null until prepareEncode runs on this instance.
        initIcon();
    }

    /**
     * Only the controller reference is set here. Unlike the box and help icons, it gets no style
     * class, no title and no facet.
     */
    protected void initIcon() {
        iconFoldPanel = (IconComponent) createComponent(IconComponent.class, "orion.renderer.xhtml.Icon");
        iconFoldPanel.setControllerRef(this.getControllerRef());
    }

    public IconComponent getIconFoldPanel() {
        return iconFoldPanel;
    }

    public void setIconFoldPanel(IconComponent iconFoldPanel) {
        this.iconFoldPanel = iconFoldPanel;
    }
}
