package fr.quanenix.agriculture.orion.view.faces.standard.renderer.layout;

import fr.quanenix.agriculture.orion.view.faces.core.renderer.AbstractBaseRenderer;
import fr.quanenix.agriculture.orion.view.faces.core.renderer.Tags;
import fr.quanenix.agriculture.orion.view.faces.standard.component.layout.AbstractControlsComponent;

import java.io.IOException;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;
import javax.faces.render.FacesRenderer;

import org.apache.commons.lang.StringUtils;

/**
 * Rendering controls.
 */
@FacesRenderer(componentFamily = "orion", rendererType = "orion.renderer.xhtml.Controls")
public class ControlsRenderer extends AbstractBaseRenderer {

    /**
     * Returning true makes the framework call this renderer's encodeChildren rather than encoding
     * the children itself.
     */
    @Override
    public boolean getRendersChildren() {
        return true;
    }

    /**
     * The div is opened and its attributes written before super.encodeBegin, because attributes
     * can only be added while the start tag is still open.
     */
    @Override
    public void encodeBegin(final FacesContext context, final UIComponent component) throws IOException {

        // Write the begin of the container element : <div>
        context.getResponseWriter().startElement(Tags.Xhtml.DIV.toString(), component);

        // Write all the attributes for id, styles, classes...
        encodeAttributes(context, context.getResponseWriter(), component);

        super.encodeBegin(context, component);
    }

    /**
     * Write all the attributes for id and styles.
     *
     * @param context the FacesContext
     * @param writer  the ResponseWriter
     * @param component  the component
     */
    protected void encodeAttributes(final FacesContext context, final ResponseWriter writer,
                                    final UIComponent component) throws IOException {
        // Write all the HTML styles and classes
        encodeStyleAttributes(context, writer, component);
        // Write all the HTML attributes
        encodeHtmlAttributes(context, writer, component);
    }

    /**
     * Write all the style classes.
     *
     * @param context the FacesContext
     * @param writer the ResponseWriter
     * @param component  the component
     */
    protected void encodeStyleAttributes(final FacesContext context, final ResponseWriter writer,
                                         final UIComponent component) throws IOException {
        // Throws ClassCastException for any component that is not an AbstractControlsComponent.
        final AbstractControlsComponent abstractControlsComponent = (AbstractControlsComponent) component;
        final StringBuilder styleAndLayoutClasses = new StringBuilder();
        final String layout = abstractControlsComponent.getLayout();
        if (layout != null) {
            styleAndLayoutClasses.append(layout);
        }
        // A separator is added only after a non-empty layout, for example "row" and "wide" give
        // "row wide", and a null layout with "wide" gives "wide".
        if (!styleAndLayoutClasses.toString().isEmpty()) {
            styleAndLayoutClasses.append(" ");
        }
        final String styleClass = abstractControlsComponent.getStyleClass();
        if (styleClass != null) {
            styleAndLayoutClasses.append(styleClass);
        }
        // When both values are null or blank, no class attribute is written at all.
        if (StringUtils.isNotBlank(styleAndLayoutClasses.toString())) {
            writer.writeAttribute(Tags.Attributes.CLASS.toString(), styleAndLayoutClasses.toString(), null);
        }
    }

    /**
     * Write all the HTML literals.
     *
     * @param context the FacesContext
     * @param writer the ResponseWriter
     * @param component  the component
     */
    protected void encodeHtmlAttributes(final FacesContext context, final ResponseWriter writer, final UIComponent component) throws IOException {
        renderClientIdAttribute(writer, component);
    }

    /**
     * This mirrors encodeBegin, so anything super writes stays inside the div.
     */
    @Override
    public void encodeEnd(final FacesContext context, final UIComponent component) throws IOException {
        super.encodeEnd(context, component);
        context.getResponseWriter().endElement(Tags.Xhtml.DIV.toString());
    }
}
