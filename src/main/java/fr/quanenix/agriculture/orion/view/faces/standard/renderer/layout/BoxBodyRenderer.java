/*
 * Renders the body of a box as two nested divs: an outer one with role box-body and an id, and an
 * inner one with role box-content holding the body's children. encodeChildren fills box-content
 * with every child except BoxAltComponent instances. encodeEnd closes box-content and then encodes
 * the alternate block of the enclosing box inside box-body. The body must sit directly in a
 * BoxComponent, because encodeEnd gets the alternate block from that parent. The result is
 * div[box-body] > div[box-content] followed by the alt div.
 */
package fr.quanenix.agriculture.orion.view.faces.standard.renderer.layout;

import fr.quanenix.agriculture.orion.OrionRuntimeException;
import fr.quanenix.agriculture.orion.view.faces.core.renderer.Tags;
import fr.quanenix.agriculture.orion.view.faces.standard.component.layout.BoxAltComponent;
import fr.quanenix.agriculture.orion.view.faces.standard.component.layout.BoxBodyComponent;
import fr.quanenix.agriculture.orion.view.faces.standard.component.layout.BoxComponent;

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
 * for <a href="#{resource['js:api/index.html?fr/quanenix/agriculture/orion/view/faces/standard/component/layout/BoxBodyComponent.html']}">BoxBodyComponent</a>
 *
 */
@FacesRenderer(componentFamily = "orion", rendererType = "orion.renderer.xhtml.BoxBody")
@ResourceDependencies({ @ResourceDependency(library = "#{themeService.name}", name = "#{themeService.stylesheetType}/orion-box."
        + "#{themeService.stylesheetExt}", target = "head") })
public class BoxBodyRenderer extends AbstractBoxRenderer {
    /** role attribute of BoxBody component */
    private static final String COMPONENT_ROLE = "box-body";

    /** role attribute of BoxContent component */
    private static final String COMPONENT_CONTENT_ROLE = "box-content";

    /**
     * {@inheritDoc}
     */
    @Override
    public void encodeBegin(final FacesContext facesContext, final UIComponent component) throws IOException {

        // Get ResponseWriter
        final ResponseWriter responseWriter = facesContext.getResponseWriter();

        // Create div box-body
        responseWriter.startElement(Tags.Xhtml.DIV.toString(), component);
        // The outer box-body div takes the author's styleClass, while the inner box-content div
        // below takes the CONTENT_PRIMARY property, so the two can be styled separately.
        responseWriter.writeAttribute(Tags.Attributes.CLASS.toString(),
                component.getAttributes().get(Tags.Attributes.STYLE_CLASS.toString()), null);
        responseWriter.writeAttribute(Tags.Attributes.ROLE.toString(), COMPONENT_ROLE, null);

        // Client id management
        renderClientIdAttribute(responseWriter, component);

        // Create div box-content
        responseWriter.startElement(Tags.Xhtml.DIV.toString(), component);
        // This second div stays open through encodeChildren and is closed first in encodeEnd, so
        // all non-alt children end up inside box-content.
        responseWriter.writeAttribute(Tags.Attributes.CLASS.toString(),
                component.getAttributes().get(BoxBodyComponent.PropertyKeys.CONTENT_PRIMARY.toString()), null);
        responseWriter.writeAttribute(Tags.Attributes.ROLE.toString(), COMPONENT_CONTENT_ROLE, null);

        // Call parent method if needed
        super.encodeBegin(facesContext, component);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void encodeChildren(final FacesContext context, final UIComponent component) throws IOException {

        // Both arguments are checked up front so that a null fails at once with
        // NullPointerException rather than partway through writing children.
        if (context == null || component == null) {
            throw new NullPointerException();
        }

        // Render all children except the BoxAltComponent, which is encoded in encodeEnd
        for (final UIComponent child : component.getChildren()) {
            // BoxAltComponent children are skipped so they are not written inside box-content;
            // encodeEnd instead places the parent box's alt component after box-content has
            // closed.
            if (!(child instanceof BoxAltComponent)) {
                child.encodeAll(context);
            }
        }
    }

    /**
     * Close Div for box-body and box-content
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
        // Close div box-content
        responseWriter.endElement(Tags.Xhtml.DIV.toString());

        // Get BoxAltComponent if present and encode it
        final UIComponent parentBoxComponent = component.getParent();
        // The parent check runs after box-content has already been closed, so a misplaced body has
        // written partial markup before OrionRuntimeException is thrown.
        if (!(parentBoxComponent instanceof BoxComponent)) {
            throw new OrionRuntimeException("BoxBodyComponent " + component.getClientId()
                    + " must be located immediately in a BoxComponent");
        }

        // Get Box Alt component
        final UIComponent boxAltComponent = ((BoxComponent) parentBoxComponent).getBoxAltComponent();

        // A box without an alternate block returns null here, and box-body is then closed with
        // only box-content inside.
        if (boxAltComponent != null) {
            boxAltComponent.encodeAll(facesContext);
        }

        // Close div box-body
        responseWriter.endElement(Tags.Xhtml.DIV.toString());
    }
}
