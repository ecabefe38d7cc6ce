package fr.quanenix.agriculture.orion.view.faces.standard.renderer.layout;

import fr.quanenix.agriculture.orion.view.faces.core.renderer.AbstractBaseRenderer;
import fr.quanenix.agriculture.orion.view.faces.core.renderer.Tags;
import fr.quanenix.agriculture.orion.view.faces.standard.component.layout.LayoutComponent;

import java.io.IOException;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;
import javax.faces.render.FacesRenderer;

import org.apache.commons.lang.StringUtils;

/**
 * Renderer for layout component.
 */
@FacesRenderer(componentFamily = "orion", rendererType = "orion.renderer.xhtml.Layout")
public class LayoutRenderer extends AbstractBaseRenderer {

    @Override
    public boolean getRendersChildren() {
        return true;
    }

    /**
     * Unlike ControlsRenderer, super.encodeBegin runs before the div opens, and encodeEnd closes
     * the div before super.encodeEnd, so the superclass output wraps the div.
     */
    @Override
    public void encodeBegin(final FacesContext context, final UIComponent component) throws IOException {
        super.encodeBegin(context, component);

        final ResponseWriter writer = context.getResponseWriter();
        writer.startElement(Tags.Xhtml.DIV.toString(), component);
        encodeAttributes(context, writer, component);
    }

    /**
     * Render client id, attributes and style classes.
     *
     * @param context FacesContext
     * @param writer ResponseWriter
     * @param component the rendered component.
     * @throws IOException in error during output writing.
     */
    protected void encodeAttributes(final FacesContext context, final ResponseWriter writer, final UIComponent component) throws IOException {
        // The id, classes and role must all be written here, while the div start tag is still
        // open.
        renderClientIdAttribute(writer, component);
        encodeStyleAttributes(context, writer, component);
        encodeHtmlAttributes(context, writer, component);
    }

    /**
     * Render style classes.
     *
     * @param context FacesContext
     * @param writer ResponseWriter
     * @param component the rendered component.
     * @throws IOException in error during output writing.
     */
    protected void encodeStyleAttributes(final FacesContext context, final ResponseWriter writer,
                                         final UIComponent component) throws IOException {
        final LayoutComponent layoutComponentInterface = (LayoutComponent) component;

        // Get the style class.
        final String styleClass = layoutComponentInterface.getStyleClass();
        // A null or blank style class produces no class attribute.
        if (StringUtils.isNotBlank(styleClass)) {
            // Write the attribute.
            writer.writeAttribute(Tags.Attributes.CLASS.toString(), styleClass, Tags.Attributes.CLASS.toString());
        }
    }

    /**
     * The div is closed before super.encodeEnd, mirroring the order in encodeBegin.
     */
    @Override
    public void encodeEnd(final FacesContext context, final UIComponent component) throws IOException {
        final ResponseWriter writer = context.getResponseWriter();
        writer.endElement(Tags.Xhtml.DIV.toString());
        super.encodeEnd(context, component);
    }

    /**
     * Render HTML literal attributes.
     *
     * @param context FacesContext
     * @param writer ResponseWriter
     * @param component the rendered component.
     * @throws IOException in error during output writing.
     */
    protected void encodeHtmlAttributes(final FacesContext context, final ResponseWriter writer,
                                        final UIComponent component) throws IOException {
        // The role is written only for LayoutComponent instances, and its value is passed to the
        // writer unchanged.
        if(component instanceof LayoutComponent) {
            final LayoutComponent layoutComponent = (LayoutComponent) component;

            writer.writeAttribute(Tags.Attributes.ROLE.toString(), layoutComponent.getRole(), null);
        }
    }
}
