/*
 * Renders a box as an article element with role box, an id and two data attributes, wrapping an
 * inner div that carries the author's style class. encodeBegin opens both elements, and encodeEnd
 * closes them innermost first after the parent renderer's end processing. The data-o-remember and
 * data-o-folded attributes pass the component's rememberState and folded flags to the page as the
 * strings true or false. The declared resources load the box scripts at the end of the body and
 * the box stylesheet in the head.
 */
package fr.quanenix.agriculture.orion.view.faces.standard.renderer.layout;

import fr.quanenix.agriculture.orion.view.faces.core.renderer.Tags;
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
 * for <a href="#{resource['js:api/index.html?fr/quanenix/agriculture/orion/view/faces/standard/component/layout/BoxComponent.html']}">BoxComponent</a>
 *
 */
@FacesRenderer(componentFamily = "orion", rendererType = "orion.renderer.xhtml.Box")
@ResourceDependencies({
        // Two scripts are loaded, a common one and a second one whose name includes #{lang}, so a
        // different file is chosen for each language; both go to the body, while the stylesheet
        // goes to the head.
        @ResourceDependency(library = "js", name = "orion-box.#{themeService.scriptExt}", target = "body"),
        @ResourceDependency(library = "js", name = "orion-box_#{lang}.#{themeService.scriptExt}", target = "body"),
        @ResourceDependency(library = "#{themeService.name}", name = "#{themeService.stylesheetType}/orion-box."
                + "#{themeService.stylesheetExt}", target = "head") })
public class BoxRenderer extends AbstractBoxRenderer {
    /** role attribute of Box component */
    private static final String COMPONENT_ROLE = "box";
    /** Attribute data-o-folded */
    private static final String COMPONENT_FOLDED_METADATA = "data-o-folded";

    /**
     * {@inheritDoc}
     */
    @Override
    public void encodeBegin(final FacesContext facesContext, final UIComponent component) throws IOException {

        // Get ResponseWriter
        final ResponseWriter responseWriter = facesContext.getResponseWriter();

        // Get as BoxComponent
        final BoxComponent boxComponent = (BoxComponent) component;

        // Create article box
        responseWriter.startElement(Tags.Xhtml.ARTICLE.toString(), null);

        // Client id management
        renderClientIdAttribute(responseWriter, component);
        // The role sits on the article, not the inner div, so the box root is the element that
        // carries the id, role and state attributes.
        responseWriter.writeAttribute(Tags.Attributes.ROLE.toString(), COMPONENT_ROLE, null);
        // Concatenating the boolean with an empty string turns it into text, so a box that
        // remembers its state gets data-o-remember="true", and otherwise "false".
        responseWriter.writeAttribute("data-o-remember", boxComponent.isRememberState() + "", null);

        // A box whose isFolded returns true renders data-o-folded="true"; the value is always
        // written, never left out, so the page sees "false" explicitly for an open box.
        responseWriter.writeAttribute(COMPONENT_FOLDED_METADATA, boxComponent.isFolded() + "", null);

        // Create div box
        responseWriter.startElement(Tags.Xhtml.DIV.toString(), null);
        // The style class goes on the inner div rather than the article, so author styles apply
        // inside the box root that holds the data attributes.
        responseWriter.writeAttribute(Tags.Attributes.CLASS.toString(),
                component.getAttributes().get(Tags.Attributes.STYLE_CLASS.toString()), null);

        // Call parent method if needed
        super.encodeBegin(facesContext, component);
    }

    /**
     * Close Div for box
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
        // Close div box
        responseWriter.endElement(Tags.Xhtml.DIV.toString());
        // Close article box
        responseWriter.endElement(Tags.Xhtml.ARTICLE.toString());
    }
}
