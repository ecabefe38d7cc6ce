/*
 * Renders the alternate block of a box as a div with role box-alt-content, an id and the
 * component's style class. The tag is opened in encodeBegin and closed in encodeEnd, after the
 * parent renderer's end processing. BoxBodyRenderer leaves BoxAltComponent children out of its
 * box-content div and encodes the parent box's alt component at the end of the box-body div. As a
 * result, this div is written inside box-body, right after box-content.
 */
package fr.quanenix.agriculture.orion.view.faces.standard.renderer.layout;

import fr.quanenix.agriculture.orion.view.faces.core.renderer.Tags;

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
 * for <a href="#{resource['js:api/index.html?fr/quanenix/agriculture/orion/view/faces/standard/component/layout/BoxAltComponent.html']}">BoxAltComponent</a>
 *
 */
@FacesRenderer(componentFamily = "orion", rendererType = "orion.renderer.xhtml.BoxAlt")
@ResourceDependencies({ @ResourceDependency(library = "#{themeService.name}", name = "#{themeService.stylesheetType}/orion-box."
        + "#{themeService.stylesheetExt}", target = "head") })
public class BoxAltRenderer extends AbstractBoxRenderer {
    /** role attribute of BoxAlt component */
    private static final String COMPONENT_ROLE = "box-alt-content";

    /**
     * {@inheritDoc}
     */
    @Override
    public void encodeBegin(final FacesContext facesContext, final UIComponent component) throws IOException {

        // Get ResponseWriter
        final ResponseWriter responseWriter = facesContext.getResponseWriter();

        // Create div box-alt-content
        responseWriter.startElement(Tags.Xhtml.DIV.toString(), component);
        // The class value is read straight from the styleClass entry of the attribute map with no
        // blank or null check, unlike the icon and button set renderers.
        responseWriter.writeAttribute(Tags.Attributes.CLASS.toString(),
                component.getAttributes().get(Tags.Attributes.STYLE_CLASS.toString()), null);
        // The fixed role box-alt-content is what the page's box markup uses to find this block, as
        // opposed to the styleClass, which the page author may change.
        responseWriter.writeAttribute(Tags.Attributes.ROLE.toString(), COMPONENT_ROLE, null);

        // Client id management
        renderClientIdAttribute(responseWriter, component);

        // Call parent method if needed
        super.encodeBegin(facesContext, component);
    }

    /**
     * Close Div for box-alt-content
     *
     * {@inheritDoc}
     */
    @Override
    public void encodeEnd(final FacesContext facesContext, final UIComponent component) throws IOException {

        // Call the parent
        super.encodeEnd(facesContext, component);

        // Get ResponseWriter
        final ResponseWriter responseWriter = facesContext.getResponseWriter();

        // Close element
        responseWriter.endElement(Tags.Xhtml.DIV.toString());
    }
}
