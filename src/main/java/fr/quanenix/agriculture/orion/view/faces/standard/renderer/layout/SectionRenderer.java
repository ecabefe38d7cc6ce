/*
 * Wraps a component in a section element whose id attribute is the component's client id, opening
 * it in encodeBegin and closing it in encodeEnd.
 */
package fr.quanenix.agriculture.orion.view.faces.standard.renderer.layout;

import fr.quanenix.agriculture.orion.view.faces.core.renderer.AbstractBaseRenderer;
import fr.quanenix.agriculture.orion.view.faces.core.renderer.Tags;

import java.io.IOException;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;
import javax.faces.render.FacesRenderer;

/**
 * Renderer for section component.
 */
@FacesRenderer(componentFamily = "orion", rendererType = "orion.renderer.xhtml.Section")
public class SectionRenderer extends AbstractBaseRenderer {

    @Override
    public void encodeBegin(final FacesContext facesContext, final UIComponent component) throws IOException {
        final ResponseWriter responseWriter = facesContext.getResponseWriter();
        
        // Write the begin of the container element : <section>
        responseWriter.startElement(Tags.Xhtml.SECTION.toString(), component);
        
        // Must follow startElement directly, since attributes can only be added while the start
        // tag is still open; getClientId() without arguments uses the current FacesContext.
        responseWriter.writeAttribute(Tags.Attributes.ID.toString(), component.getClientId(), null);
    }

    @Override
    public void encodeEnd(final FacesContext facesContext, final UIComponent component) throws IOException {
        // Neither method calls super, so nothing from the base renderer is written around the
        // section.
        facesContext.getResponseWriter().endElement(Tags.Xhtml.SECTION.toString());
    }
}
