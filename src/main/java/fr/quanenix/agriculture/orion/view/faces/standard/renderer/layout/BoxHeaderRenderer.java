package fr.quanenix.agriculture.orion.view.faces.standard.renderer.layout;

import fr.quanenix.agriculture.orion.view.faces.core.renderer.Tags;
import fr.quanenix.agriculture.orion.view.faces.standard.component.icon.IconComponent;
import fr.quanenix.agriculture.orion.view.faces.standard.component.layout.BoxHeaderComponent;

import java.io.IOException;

import javax.faces.application.ResourceDependencies;
import javax.faces.application.ResourceDependency;
import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;
import javax.faces.render.FacesRenderer;

/**
 * Implementation of the
 * <a href="#{resource['js:api/index.html?fr/quanenix/agriculture/orion/view/faces/standard/renderer/layout/AbstractBoxRenderer.html']}">Renderer</a>
 * for <a href="#{resource['js:api/index.html?fr/quanenix/agriculture/orion/view/faces/standard/component/layout/BoxHeaderComponent.html']}">BoxHeaderComponent</a>
 *
 */
@FacesRenderer(componentFamily = "orion", rendererType = "orion.renderer.xhtml.BoxHeader")
@ResourceDependencies({ @ResourceDependency(library = "#{themeService.name}", name = "#{themeService.stylesheetType}/orion-box."
        + "#{themeService.stylesheetExt}", target = "head") })
public class BoxHeaderRenderer extends AbstractBoxRenderer {
    /** role attribute of BoxHeader component */
    private static final String COMPONENT_ROLE = "box-header";
    /** role attribute of BoxHeader Icon root component */
    private static final String ICON_ROLE = "box-header-icon";
    /** role attribute of BoxHeader Text root component */
    private static final String TEXT_ROLE = "box-header-text";

    /**
     * {@inheritDoc}
     */
    @Override
    public void encodeBegin(final FacesContext facesContext, final UIComponent component) throws IOException {

        // Get ResponseWriter
        final ResponseWriter responseWriter = facesContext.getResponseWriter();

        // Create div box-header
        responseWriter.startElement(Tags.Xhtml.DIV.toString(), component);
        // Outer box-header div. encodeBegin opens three nested divs (header, row, text) and
        // children go into the text div.
        responseWriter.writeAttribute(Tags.Attributes.CLASS.toString(),
                component.getAttributes().get(Tags.Attributes.STYLE_CLASS.toString()), null);
        responseWriter.writeAttribute(Tags.Attributes.ROLE.toString(), COMPONENT_ROLE, null);

        // Client id management
        renderClientIdAttribute(responseWriter, component);

        // Init icon and text row
        responseWriter.startElement(Tags.Xhtml.DIV.toString(), component);
        // The row div wraps both the text div and the icon div, so text and icon sit side by side.
        responseWriter.writeAttribute(Tags.Attributes.CLASS.toString(),
                component.getAttributes().get(BoxHeaderComponent.PropertyKeys.ROW_STYLE.toString()), null);

        // Create div box-header-text
        responseWriter.startElement(Tags.Xhtml.DIV.toString(), component);
        // The text div is closed first in encodeEnd, before the icon div is opened as its sibling.
        responseWriter.writeAttribute(Tags.Attributes.CLASS.toString(),
                component.getAttributes().get(BoxHeaderComponent.PropertyKeys.TEXT_ROW_ALIGNMENT.toString()), null);
        responseWriter.writeAttribute(Tags.Attributes.ROLE.toString(), TEXT_ROLE, null);

        // Call parent method if needed
        super.encodeBegin(facesContext, component);
    }

    /**
     * Close Div for box-header, its row and box-header text
     *
     * {@inheritDoc}
     */
    @Override
    public void encodeEnd(final FacesContext facesContext, final UIComponent component) throws IOException {

        // Call the parent
        super.encodeEnd(facesContext, component);

        // Get ResponseWriter
        final ResponseWriter responseWriter = facesContext.getResponseWriter();

        // Close div box-header text
        responseWriter.endElement(Tags.Xhtml.DIV.toString());

        // Create div box-header-icon
        if (component instanceof BoxHeaderComponent) {

            // Create div box-header icon
            responseWriter.startElement(Tags.Xhtml.DIV.toString(), component);
            // The icon div is opened and closed within this block. Components that are not
            // BoxHeaderComponent skip it, and the remaining closes still balance the three opens.
            responseWriter.writeAttribute(Tags.Attributes.CLASS.toString(),
                    component.getAttributes().get(BoxHeaderComponent.PropertyKeys.ICON_ROW_ALIGNMENT.toString()), null);
            // The facet key is the parent's id plus "-toggle-icon". For a parent with id "box1" it
            // is "box1-toggle-icon". The parent must exist and the facet must be present, or
            // encoding fails.
            responseWriter.writeAttribute(Tags.Attributes.ROLE.toString(), ICON_ROLE, null);

            // Get toggle icon
            final IconComponent toggleIcon = (IconComponent) ((BoxHeaderComponent) component).getFacet(component
                    .getParent().getId() + "-toggle-icon");

            // Encode it
            toggleIcon.encodeAll(facesContext);

            // Close div icon
            responseWriter.endElement(Tags.Xhtml.DIV.toString());
        }

        // Close div icon and text row
        responseWriter.endElement(Tags.Xhtml.DIV.toString());

        // Close div box-header
        responseWriter.endElement(Tags.Xhtml.DIV.toString());
    }

}
