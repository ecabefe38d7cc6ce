/*
 * Wraps an icon component in an HTML i element: encodeBegin opens the tag and writes its class and
 * title, encodeChildren adds alternative text, and encodeEnd closes the tag. Class and title both
 * come from the IconComponent's style class and title. The title is used twice, once as the title
 * attribute and once, through generateAltText, inside the element body. The calls rely on the
 * standard JSF order of encodeBegin, encodeChildren and encodeEnd, so that the alt text lands
 * between the opening and closing i tags.
 */
package fr.quanenix.agriculture.orion.view.faces.standard.renderer.icon;

import fr.quanenix.agriculture.orion.view.faces.core.renderer.AbstractBaseRenderer;
import fr.quanenix.agriculture.orion.view.faces.core.renderer.Tags;
import fr.quanenix.agriculture.orion.view.faces.standard.component.icon.IconComponent;

import java.io.IOException;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;
import javax.faces.render.FacesRenderer;

import org.apache.commons.lang.StringUtils;

@FacesRenderer(componentFamily = "orion", rendererType = "orion.renderer.xhtml.Icon")
public class IconRenderer extends AbstractBaseRenderer {
    /*
     * (non-Javadoc)
     * @see javax.faces.render.Renderer#getRendersChildren()
     */
    @Override
    public boolean getRendersChildren() {
        // Returning true makes JSF call encodeChildren here instead of encoding the icon's child
        // components itself; since encodeChildren writes only the alt text, any children of an
        // icon are not rendered.
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void encodeChildren(FacesContext context, UIComponent component) throws IOException {

        // The type check means a non-icon component gets an empty i element with no alt text
        // rather than an error.
        if (component instanceof IconComponent) {

            IconComponent icon = (IconComponent) component;
            final String altText = icon.getTitle();

            // Alternative text
            if (altText != null) {
                ResponseWriter writer = context.getResponseWriter();
                generateAltText(writer, component, altText);
            }

        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void encodeBegin(FacesContext context, UIComponent component) throws IOException {

        ResponseWriter writer = context.getResponseWriter();
        writer.startElement(Tags.Xhtml.I.toString(), component);
        encodeAttributes(context, writer, component);

    }

    /**
     * Encode specific layout attributes
     */
    protected void encodeAttributes(FacesContext context, ResponseWriter writer, UIComponent component) throws IOException {

        // The cast has no type check, so encodeAttributes must only be given an IconComponent;
        // encodeChildren, by contrast, tests the type first.
        IconComponent iconComponent = (IconComponent) component;

        // Style(s)
        final String styleClass = iconComponent.getStyleClass();
        if (StringUtils.isNotBlank(styleClass)) {
            writer.writeAttribute(Tags.Attributes.CLASS.toString(), styleClass, null);
        }

        // Alternative text
        final String altText = iconComponent.getTitle();
        // Only null is skipped here, so an empty title still produces title="", whereas a blank
        // style class above is dropped entirely.
        if (altText != null) {
            writer.writeAttribute(Tags.Attributes.TITLE.toString(), altText, null);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void encodeEnd(FacesContext context, UIComponent component) throws IOException {

        ResponseWriter writer = context.getResponseWriter();
        writer.endElement(Tags.Xhtml.I.toString());
    }
}
