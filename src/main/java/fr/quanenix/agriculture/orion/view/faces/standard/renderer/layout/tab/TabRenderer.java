package fr.quanenix.agriculture.orion.view.faces.standard.renderer.layout.tab;

import fr.quanenix.agriculture.orion.view.faces.core.AbstractBaseComponent;
import fr.quanenix.agriculture.orion.view.faces.core.renderer.AbstractBaseRenderer;
import fr.quanenix.agriculture.orion.view.faces.core.renderer.Tags;
import fr.quanenix.agriculture.orion.view.faces.standard.component.layout.tab.TabComponent;

import java.io.IOException;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;
import javax.faces.render.FacesRenderer;

import org.apache.commons.lang.StringUtils;

/***
 * Renderer de <code>Tab</code>.
 * 
 * 
 */
@FacesRenderer(componentFamily = "orion", rendererType = "orion.renderer.xhtml.Tab")
public class TabRenderer extends AbstractBaseRenderer {
    /** L'attribut définissant l'état disabled. */
    private static final String DISABLED_STATE = "data-o-disabled";

    /**
     * Returning true makes this renderer encode the children, so the tab content is written inside
     * the li.
     */
    @Override
    public boolean getRendersChildren() {
        return true;
    }

    @Override
    public void encodeBegin(FacesContext context, UIComponent component) throws IOException {
        super.encodeBegin(context, component);

        TabComponent tabComponent = (TabComponent) component;

        ResponseWriter writer = context.getResponseWriter();

        // Rendu tag "li"
        writer.startElement(Tags.Xhtml.LI.toString(), component);

        // Attribut "role" par défaut
        writer.writeAttribute(Tags.Attributes.ROLE.toString(), tabComponent.getRole(), null);

        // Rendu des autres attributs
        encodeAttributes(context, writer, component);
    }

    /**
     * Rendu des attributs de l'élément "{@code li}".
     * 
     * @param context
     *            Contexte JSF
     * @param writer
     *            Writer
     * @param component
     *            JSFComponent
     * @throws IOException
     *             Exception
     */
    protected void encodeAttributes(FacesContext context, ResponseWriter writer, UIComponent component)
        throws IOException {
        renderClientIdAttribute(writer, component);
        encodeStyleAttributes(context, writer, component);
        // Order on the li: id, then class, then the disabled marker. All of them must be written
        // before any child content.
        encodeDisabledAttributes(writer, component);
    }

    /**
     * Rendu de tous les attributs liés au style pour l'élément "{@code li}".
     * 
     * @param context
     *            Contexte JSF
     * @param writer
     *            Writer
     * @param component
     *            JSFComponent
     * @throws IOException
     *             Exception
     */
    protected void encodeStyleAttributes(FacesContext context, ResponseWriter writer, UIComponent component)
        throws IOException {

        TabComponent tabComponent = (TabComponent) component;
        String styleClass = tabComponent.getStyleClass();
        // Si le composant est actif => Ajout classe "active".
        if (tabComponent.isSelected()) {

            // A null class becomes "active". Otherwise " active" is appended, so "tab big" becomes
            // "tab big active". An empty string becomes " active", which still passes the blank
            // check below.
            if (styleClass == null) {
                styleClass = "active";
            } else {
                styleClass = styleClass.concat(" active");
            }
        }
        // An unselected tab with a blank class gets no class attribute.
        if (StringUtils.isNotBlank(styleClass)) {
            writer.writeAttribute(Tags.Attributes.CLASS.toString(), styleClass, null);
        }

    }

    @Override
    public void encodeEnd(FacesContext context, UIComponent component) throws IOException {
        ResponseWriter writer = context.getResponseWriter();
        // Closes the li opened in encodeBegin, after the children.
        writer.endElement(Tags.Xhtml.LI.toString());

        super.encodeEnd(context, component);
    }

    /**
     * Rendu des attributs liés à l'état disabled d'un composant.
     * 
     * @param writer
     *            Writer
     * @param component
     *            JSFComponent
     * @throws IOException
     */
    protected void encodeDisabledAttributes(ResponseWriter writer, UIComponent component) throws IOException {
        // The component must extend AbstractBaseComponent, or this cast fails.
        Boolean isDisabled = ((AbstractBaseComponent) component).isDisabled();

        if (isDisabled) {
            // The attribute is written only when the tab is disabled, so its absence means
            // enabled. Its value is the DISABLED attribute name.
            writer.writeAttribute(DISABLED_STATE, Tags.Attributes.DISABLED.toString(), null);
        }
    }

}
