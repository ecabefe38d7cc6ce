/*
 * Writes a component as an XHTML div with a class attribute from its style class and an id from
 * its client id, wrapping whatever the base renderer outputs. encodeBegin opens the div, writes
 * attributes through encodeAttributes (the style step, then the HTML step) and then calls
 * super.encodeBegin. encodeEnd calls super.encodeEnd and then closes the div. The component must
 * be an AbstractBaseComponent, because the style step casts to it.
 */
package fr.quanenix.agriculture.orion.view.faces.standard.renderer.property;

import fr.quanenix.agriculture.orion.view.faces.core.AbstractBaseComponent;
import fr.quanenix.agriculture.orion.view.faces.core.renderer.AbstractBaseRenderer;
import fr.quanenix.agriculture.orion.view.faces.core.renderer.Tags;

import java.io.IOException;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;
import javax.faces.render.FacesRenderer;

import org.apache.commons.lang.StringUtils;

/**
 * Paragraphe.
 */
@FacesRenderer(componentFamily = "orion", rendererType = "orion.renderer.xhtml.Block")
public class BlockRenderer extends AbstractBaseRenderer {

    /**
     * Attributes are written right after startElement and before super.encodeBegin, because a
     * ResponseWriter attaches attributes only to the element just opened and only until other
     * output is written.
     */
    @Override
    public void encodeBegin(final FacesContext context, final UIComponent component) throws IOException {
        context.getResponseWriter().startElement(Tags.Xhtml.DIV.toString(), component);
        encodeAttributes(context, context.getResponseWriter(), component);
        super.encodeBegin(context, component);
    }

    /**
     * Encode les attributs
     * 
     * @param context
     * @param writer
     * @param component
     * @throws IOException
     */
    protected void encodeAttributes(final FacesContext context, final ResponseWriter writer, final UIComponent component)
                                                                                                                         throws IOException {
        // The style step runs first, so the class attribute comes before the id in the output.
        encodeStyleAttributes(context, writer, component);
        encodeHtmlAttributes(context, writer, component);
    }

    /**
     * Encode les styles
     * 
     * @param context
     * @param writer
     * @param component
     * @throws IOException
     */
    protected void encodeStyleAttributes(final FacesContext context, final ResponseWriter writer, final UIComponent component)
                                                                                                                                throws IOException {

        // Throws ClassCastException when the component is not an AbstractBaseComponent.
        final AbstractBaseComponent abstractBaseComponent = (AbstractBaseComponent) component;
        final String styleClass = abstractBaseComponent.getStyleClass();
        // Null, empty or whitespace-only values such as "  " produce no class attribute.
        if (StringUtils.isNotBlank(styleClass)) {
            writer.writeAttribute(Tags.Attributes.CLASS.toString(), styleClass, null);
        }
    }

    /**
     * Encode les attributs HTML
     * 
     * @param context
     * @param writer
     * @param component
     * @throws IOException
     */
    protected void encodeHtmlAttributes(final FacesContext context, final ResponseWriter writer, final UIComponent component)
                                                                                                                             throws IOException {
        final String id = component.getClientId();
        if (StringUtils.isNotBlank(id)) {
            writer.writeAttribute(Tags.Attributes.ID.toString(), id, null);
        }
    }

    /**
     * super.encodeEnd runs before endElement so that whatever it writes stays inside the div.
     */
    @Override
    public void encodeEnd(final FacesContext context, final UIComponent component) throws IOException {
        super.encodeEnd(context, component);
        context.getResponseWriter().endElement(Tags.Xhtml.DIV.toString());
    }

    /**
     * Returning true tells JSF that this renderer, not the framework's walk of the tree, is
     * responsible for encoding the children.
     */
    @Override
    public boolean getRendersChildren() {
        return true;
    }

}
