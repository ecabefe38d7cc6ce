package fr.quanenix.agriculture.orion.view.faces.standard.renderer.data;

import fr.quanenix.agriculture.orion.view.faces.core.renderer.AbstractBaseRenderer;
import fr.quanenix.agriculture.orion.view.faces.core.renderer.Tags;
import fr.quanenix.agriculture.orion.view.faces.standard.component.data.TextComponent;

import java.io.IOException;

import javax.faces.component.UIComponent;
import javax.faces.component.UIOutput;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;
import javax.faces.render.FacesRenderer;

import org.apache.commons.lang.StringUtils;

/**
 * Text component renderer.
 */
@FacesRenderer(componentFamily = "orion", rendererType = "orion.renderer.xhtml.Text")
public class TextRenderer extends AbstractBaseRenderer {

    /**
     * {@inheritDoc}
     */
    @Override
    public void encodeChildren(FacesContext facesContext, UIComponent component)
	    throws IOException {

        // When shouldEncode declines, nothing is written, not even the span.
        if (!shouldEncode(component)) {
            return;
        }

        ResponseWriter responseWriter = facesContext.getResponseWriter();

        // The span is written here rather than in encodeBegin. This works only because
        // getRendersChildren returns true.
        responseWriter.startElement(Tags.Xhtml.SPAN.toString(), component);

        // Attributes must follow startElement before any content. Once the output component
        // writes, the start tag is closed.
        encodeAttributes(facesContext, responseWriter, component);

        // Encodes wrapped components
        encodeWrappedComponents(facesContext, component);

        responseWriter.endElement(Tags.Xhtml.SPAN.toString());

    }

    /**
     * Encodes wrapped components.
     * 
     * @param facesContext
     *            Faces context.
     * @param component
     *            The component to render.
     * @throws IOException
     *             in case of I/O error when writing into response.
     */
    public void encodeWrappedComponents(FacesContext facesContext,
	    UIComponent component) throws IOException {

        // Only the wrapped output component is encoded. The component's own children are not
        // written here.
        encodeOutputComponent(facesContext, component);

    }

    /**
     * Encodes the output component.
     * 
     * @param facesContext
     *            Faces context.
     * @param component
     *            The component to render.
     * @throws IOException
     *             in case of I/O error when writing into response.
     */
    public void encodeOutputComponent(FacesContext facesContext,
	    UIComponent component) throws IOException {

        // Throws ClassCastException for anything but a TextComponent.
        TextComponent textComponent = (TextComponent) component;
        UIOutput uiOuput = textComponent.secureGetOutputComponent();
        uiOuput.encodeAll(facesContext);

    }

    /**
     * Encodes the component attributes (both style ans standard HTML).
     * 
     * @param context
     *            Faces Context.
     * @param writer
     *            The current response writer.
     * @param component
     *            The component to render.
     * @throws IOException
     *             in case of I/O error when writing into response.
     */
    protected void encodeAttributes(FacesContext context,
	    ResponseWriter writer, UIComponent component) throws IOException {
        encodeStyleAttributes(context, writer, component);
        encodeHtmlAttributes(context, writer, component);
    }

    /**
     * Encodes the style of the component.
     * 
     * @param context
     *            Faces Context.
     * @param writer
     *            The current response writer.
     * @param component
     *            The component to render.
     * @throws IOException
     *             in case of I/O error when writing into response.
     */
    protected void encodeStyleAttributes(FacesContext context,
	    ResponseWriter writer, UIComponent component) throws IOException {
        TextComponent textComponent = (TextComponent) component;

        String styleClass = textComponent.getStyleClass();

        // A null or blank class is left out entirely, so no empty class attribute appears.
        if (StringUtils.isNotBlank(styleClass)) {
            writer.writeAttribute(Tags.Attributes.CLASS.toString(),
            	styleClass, Tags.Attributes.CLASS.toString());
        }
    }

    /**
     * Encodes the standard html attributes.
     * 
     * @param context
     *            Faces Context.
     * @param writer
     *            The current response writer.
     * @param component
     *            The component to render.
     * @throws IOException
     *             in case of I/O error when writing into response.
     */
    protected void encodeHtmlAttributes(FacesContext context,
	    ResponseWriter writer, UIComponent component) throws IOException {
        TextComponent textComponent = (TextComponent) component;

        String title = textComponent.getTitle();

        // A null or blank title is left out, as with the class.
        if (StringUtils.isNotBlank(title)) {
            writer.writeAttribute(Tags.Attributes.TITLE.toString(), title,
            	null);
        }
    }

    /**
     * {@inheritDoc}
     * 
     * @return true
     */
    @Override
    public boolean getRendersChildren() {
        // Must stay true, since the whole span and its content are written in encodeChildren.
        return true;
    }
}
