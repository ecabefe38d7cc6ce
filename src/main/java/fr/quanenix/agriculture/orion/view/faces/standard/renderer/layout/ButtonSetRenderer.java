/*
 * Renders a button set as a div whose class attribute comes from the component's style class when
 * it is not blank. encodeBegin first lets the parent renderer run, then opens the div and writes
 * attributes through encodeAttributes, which only delegates to encodeStyleAttributes. encodeEnd
 * mirrors that order: it closes the div and then calls the parent renderer. Both attribute methods
 * cast to ButtonSetComponent, so this renderer only works with that component type.
 */
package fr.quanenix.agriculture.orion.view.faces.standard.renderer.layout;

import fr.quanenix.agriculture.orion.view.faces.core.renderer.AbstractBaseRenderer;
import fr.quanenix.agriculture.orion.view.faces.core.renderer.Tags;
import fr.quanenix.agriculture.orion.view.faces.standard.component.layout.ButtonSetComponent;

import java.io.IOException;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;
import javax.faces.render.FacesRenderer;

import org.apache.commons.lang.StringUtils;

/**
 * This <a href="http://docs.oracle.com/javaee/6/api/javax/faces/render/Renderer.html">Renderer</a> is used to work on
 * button sets.
 */
@FacesRenderer(componentFamily = "orion", rendererType = "orion.renderer.xhtml.ButtonSet")
public class ButtonSetRenderer extends AbstractBaseRenderer {
    /*
     * (non-Javadoc)
     * @see javax.faces.render.Renderer#getRendersChildren()
     */
    @Override
    public boolean getRendersChildren() {
        // Returning true makes JSF pass child encoding to this renderer's inherited encodeChildren
        // instead of encoding the buttons itself.
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void encodeBegin(final FacesContext context, final UIComponent aComponent) throws IOException {

        // Call parent method
        super.encodeBegin(context, aComponent);

        // Cast
        final ButtonSetComponent component = (ButtonSetComponent) aComponent;

        // The parent's encodeBegin has already run at this point, so anything it writes comes
        // before the div rather than inside it.
        final ResponseWriter writer = context.getResponseWriter();
        writer.startElement(Tags.Xhtml.DIV.toString(), component);
        // The raw component is passed on because encodeAttributes takes a UIComponent; the cast
        // above is used only to associate the div with the component.
        this.encodeAttributes(context, writer, aComponent);
    }

    /**
     * Encode attributes and filters
     *
     * @param context
     *            of request
     * @param writer
     *            of response
     * @param component
     *            current
     */
    protected void encodeAttributes(final FacesContext context, final ResponseWriter writer, final UIComponent component)
            throws IOException {

        // Style is the only attribute group encoded, so button sets get no role or id attribute
        // from this renderer.
        this.encodeStyleAttributes(context, writer, component);
    }

    /**
     * Encode style related attribute; by example class
     *
     * @param context
     *            of request
     * @param writer
     *            of response
     * @param component
     *            current
     */
    protected void encodeStyleAttributes(final FacesContext context, final ResponseWriter writer,
            final UIComponent component) throws IOException {

        // The cast has no type check; any other component type fails here with ClassCastException.
        final ButtonSetComponent buttonSetComponent = (ButtonSetComponent) component;

        // Style
        final String styleClass = buttonSetComponent.getStyleClass();
        if (StringUtils.isNotBlank(styleClass)) {
            // A blank class, for example "  ", is left out entirely. The third argument names the
            // component property the value came from, so the writer can link the attribute to
            // styleClass.
            writer.writeAttribute(Tags.Attributes.CLASS.toString(), styleClass, Tags.Attributes.CLASS.toString());
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void encodeEnd(final FacesContext context, final UIComponent component) throws IOException {
        // The div is closed before the parent's encodeEnd, mirroring encodeBegin, where the parent
        // ran before the div was opened, so parent output stays outside the div at both ends.
        final ResponseWriter writer = context.getResponseWriter();
        writer.endElement(Tags.Xhtml.DIV.toString());

        // Call parent
        super.encodeEnd(context, component);
    }
}
