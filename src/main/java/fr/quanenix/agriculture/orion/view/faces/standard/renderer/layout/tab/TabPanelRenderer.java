/*
 * Renders a tab panel as an HTML section element: encodeBegin opens the section and writes its
 * role, client id and optional class, the children are written inside it, and encodeEnd closes it.
 * The base renderer's encodeBegin runs before the section opens and its encodeEnd after it closes,
 * so anything those emit sits outside the element.
 */
package fr.quanenix.agriculture.orion.view.faces.standard.renderer.layout.tab;

import fr.quanenix.agriculture.orion.view.faces.core.renderer.AbstractBaseRenderer;
import fr.quanenix.agriculture.orion.view.faces.core.renderer.Tags;
import fr.quanenix.agriculture.orion.view.faces.standard.component.layout.LayoutComponent;
import fr.quanenix.agriculture.orion.view.faces.standard.component.layout.tab.TabPanelComponent;

import java.io.IOException;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;
import javax.faces.render.FacesRenderer;

import org.apache.commons.lang.StringUtils;

/**
 * Renderer de <code>TabPanel</code>.
 *
 */
@FacesRenderer(componentFamily = "orion", rendererType = "orion.renderer.xhtml.TabPanel")
public class TabPanelRenderer extends AbstractBaseRenderer {

    /**
     * Returning true makes JSF call this renderer's encodeChildren for the panel's children rather
     * than encoding each child on its own between encodeBegin and encodeEnd.
     */
    @Override
    public boolean getRendersChildren() {
        return true;
    }

    @Override
    public void encodeBegin(FacesContext context, UIComponent component) throws IOException {
        super.encodeBegin(context, component);

        TabPanelComponent tabPanelcomponent = (TabPanelComponent) component;

        ResponseWriter writer = context.getResponseWriter();

        // Attributes can only be written after startElement and before any child output, so the
        // role and the other attributes must follow directly here.
        writer.startElement(Tags.Xhtml.SECTION.toString(), component);

        // Rôle HTML par défaut
        writer.writeAttribute(Tags.Attributes.ROLE.toString(), tabPanelcomponent.getRole(), null);

        // Rendu des autres attributs
        encodeAttributes(context, writer, component);
    }

    /**
     * Rendu des attributs du tag {@code <section>}
     * 
     * @param context
     *            Contexte JSF
     * @param writer
     *            Writer
     * @param component
     *            JSFComponent
     * @throws IOException
     */
    protected void encodeAttributes(FacesContext context, ResponseWriter writer, UIComponent component)
        throws IOException {
        renderClientIdAttribute(writer, component);
        encodeStyleAttributes(context, writer, component);
    }

    /**
     * Rendu des attributs de style du tag {@code <section>}
     * 
     * @param context
     *            Contexte JSF
     * @param writer
     *            Writer
     * @param component
     *            JSFComponent
     * @throws IOException
     */
    protected void encodeStyleAttributes(FacesContext context, ResponseWriter writer, UIComponent component)
        throws IOException {

        // Any component that does not implement LayoutComponent makes this cast throw
        // ClassCastException.
        LayoutComponent layoutComponent = (LayoutComponent) component;
        String styleClass = layoutComponent.getStyleClass();
        // isNotBlank rejects null, empty and whitespace-only values, so a styleClass of "  "
        // writes no class attribute at all.
        if (StringUtils.isNotBlank(styleClass)) {
            writer.writeAttribute(Tags.Attributes.CLASS.toString(), styleClass, null);
        }
    }

    @Override
    public void encodeEnd(FacesContext context, UIComponent component) throws IOException {
        ResponseWriter writer = context.getResponseWriter();
        // Closes the section opened in encodeBegin; the children were written in between, so this
        // must stay the last write for the element.
        writer.endElement(Tags.Xhtml.SECTION.toString());

        super.encodeEnd(context, component);
    }

}
