/*
 * Renders the messages pager as one empty div that carries the component's style class, client id
 * and a fixed role of "messages-pager", so markup is written only once encoding reaches its end.
 * The class also declares two scripts for the body and a theme stylesheet for the head, whose
 * paths are resolved from EL expressions on the theme service and the current language.
 */
package fr.quanenix.agriculture.orion.view.faces.standard.renderer.message;

import fr.quanenix.agriculture.orion.view.faces.core.renderer.AbstractBaseRenderer;
import fr.quanenix.agriculture.orion.view.faces.core.renderer.Tags;
import fr.quanenix.agriculture.orion.view.faces.standard.component.message.MessagesPagerComponent;

import java.io.IOException;

import javax.faces.application.ResourceDependencies;
import javax.faces.application.ResourceDependency;
import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;
import javax.faces.render.FacesRenderer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Render for the pager component.
 * 
 **/
@FacesRenderer(componentFamily = "orion", rendererType = "orion.renderer.xhtml.MessagesPager")
@ResourceDependencies({
        // The lang expression picks a per-language variant of the messages script, loaded
        // alongside the shared one below it.
        @ResourceDependency(name = "orion-messages_#{lang}.#{themeService.scriptExt}", library = "js", target = "body"),
        @ResourceDependency(name = "orion-messages.#{themeService.scriptExt}", library = "js", target = "body"),
        @ResourceDependency(name = "#{themeService.stylesheetType}/orion-header.#{themeService.stylesheetExt}", library = "#{themeService.name}", target = "head") })
public class MessagesPagerRenderer extends AbstractBaseRenderer {

    private static final Logger LOGGER = LoggerFactory.getLogger(MessagesPagerRenderer.class);

    /** Role attribute value of the messages pager. */
    protected static final String MESSAGE_PAGER_ROLE = "messages-pager";

    // All markup is produced here rather than in encodeBegin; a component that is not a
    // MessagesPagerComponent is silently skipped, producing no markup and no error.
    @Override
    public void encodeEnd(FacesContext context, UIComponent component) throws IOException {
        LOGGER.trace("Start - encodeEnd");
        MessagesPagerComponent messagesPagerComponent = null;
        if (component instanceof MessagesPagerComponent) {
            messagesPagerComponent = (MessagesPagerComponent) component;
            renderPager(context, messagesPagerComponent);
        }

        LOGGER.trace("End - encodeEnd");
    }

    /**
     * Render the pager component.
     * 
     * @param context java.faces context used in java server faces
     * @param messagesPagerComponent component to encode
     * @throws IOException if an error occurred
     */
    protected void renderPager(FacesContext context, MessagesPagerComponent messagesPagerComponent) throws IOException {
        LOGGER.trace("Rendering Messages pager");

        ResponseWriter responseWriter = context.getResponseWriter();
        // The div is passed no component and gets no children, so it is closed straight after its
        // three attributes, leaving it empty in the response.
        responseWriter.startElement(Tags.Xhtml.DIV.toString(), null);
        responseWriter.writeAttribute(Tags.Attributes.CLASS.toString(), messagesPagerComponent.getStyleClass(), null);
        responseWriter.writeAttribute(Tags.Attributes.ID.toString(), messagesPagerComponent.getClientId(), null);
        // The fixed role value is the same for every pager, unlike the client id written just
        // above it.
        responseWriter.writeAttribute(Tags.Attributes.ROLE.toString(), MESSAGE_PAGER_ROLE, null);
        responseWriter.endElement(Tags.Xhtml.DIV.toString());
        LOGGER.trace("End - rendering Messages pager");
    }
}
