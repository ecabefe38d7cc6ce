package fr.quanenix.agriculture.orion.view.faces.standard.renderer.layout;

import fr.quanenix.agriculture.orion.view.faces.core.renderer.AbstractBaseRenderer;
import fr.quanenix.agriculture.orion.view.faces.core.renderer.Tags;
import fr.quanenix.agriculture.orion.view.faces.standard.component.layout.LinkSetComponent;

import java.io.IOException;

import javax.faces.application.ResourceDependencies;
import javax.faces.application.ResourceDependency;
import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;
import javax.faces.render.FacesRenderer;

import org.apache.commons.lang.StringUtils;

/**
 * Link set Renderer.
 */
@FacesRenderer(componentFamily = "orion", rendererType = "orion.renderer.xhtml.LinkSet")
@ResourceDependencies(
    @ResourceDependency(
        library = "#{themeService.name}",
        name = "#{themeService.stylesheetType}/orion-linkset.#{themeService.stylesheetExt}",
        target = "head"
    )
)
public class LinkSetRenderer extends AbstractBaseRenderer {
    /**
     * Returning true lets encodeChildren wrap each child in its own list item.
     */
    @Override
    public boolean getRendersChildren() {
        return true;
    }

    /**
     * super.encodeBegin runs before the ul opens, and encodeEnd closes the ul before
     * super.encodeEnd, so the two calls stay nested.
     */
    @Override
    public void encodeBegin(final FacesContext facesContext, final UIComponent component) throws IOException {

        super.encodeBegin(facesContext, component);

        // Throws ClassCastException for any component that is not a LinkSetComponent.
        final LinkSetComponent toolbarComponent = (LinkSetComponent) component;

        // Get the response writer and write the root element.
        final ResponseWriter writer = facesContext.getResponseWriter();
        writer.startElement(Tags.Xhtml.UL.toString(), toolbarComponent);

        // Write all the html attributes.
        encodeAttributes(facesContext, writer, component);
    }

    /**
     * Encode attributes.
     *
     * @param facesContext the FacesContext.
     * @param writer the ResponseWriter.
     * @param component the component to render.
     * @throws IOException when something fails during output writing.
     */
    protected void encodeAttributes(final FacesContext facesContext, final ResponseWriter writer,
                                          final UIComponent component) throws IOException {
        // Only the class attribute is written, and the ul gets no id.
        encodeStyleAttributes(facesContext, writer, component);
    }

    /**
     * Encode style class.
     *
     * @param facesContext the FacesContext.
     * @param writer the ResponseWriter.
     * @param component the component to render.
     * @throws IOException when something fails during output writing.
     */
    protected void encodeStyleAttributes(final FacesContext facesContext, final ResponseWriter writer,
            final UIComponent component) throws IOException {

        final LinkSetComponent toolbarComponent = (LinkSetComponent) component;

        // Get the style class.
        final String styleClass = toolbarComponent.getStyleClass();
        // A null or blank style class produces no class attribute.
        if (StringUtils.isNotBlank(styleClass)) {
            // Write the attribute.
            writer.writeAttribute(Tags.Attributes.CLASS.toString(), styleClass, Tags.Attributes.CLASS.toString());
        }
    }

    /**
     * Every direct child gets its own li, so the ul holds nothing but list items.
     */
    @Override
    public void encodeChildren(final FacesContext facesContext, final UIComponent component) throws IOException {
        final LinkSetComponent linkSetComponent = (LinkSetComponent) component;

        // Get the response writer.
        final ResponseWriter writer = facesContext.getResponseWriter();

        // Wrap each child in a list item.
        for (UIComponent child : component.getChildren()) {
            // The li is opened before encodeAll checks whether the child is rendered, so a child
            // that is not rendered still leaves an empty li.
            writer.startElement(Tags.Xhtml.LI.toString(), linkSetComponent);
            child.encodeAll(facesContext);
            writer.endElement(Tags.Xhtml.LI.toString());
        }
    }

    @Override
    public void encodeEnd(final FacesContext facesContext, final UIComponent component) throws IOException {

        final ResponseWriter writer = facesContext.getResponseWriter();
        writer.endElement(Tags.Xhtml.UL.toString());
        super.encodeEnd(facesContext, component);
    }
}
