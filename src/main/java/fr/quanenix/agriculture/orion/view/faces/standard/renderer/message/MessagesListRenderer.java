package fr.quanenix.agriculture.orion.view.faces.standard.renderer.message;

import fr.quanenix.agriculture.orion.i18n.Messages;
import fr.quanenix.agriculture.orion.message.Message;
import fr.quanenix.agriculture.orion.message.MessageSeverity;
import fr.quanenix.agriculture.orion.message.RuleMessage;
import fr.quanenix.agriculture.orion.view.faces.core.renderer.AbstractBaseRenderer;
import fr.quanenix.agriculture.orion.view.faces.core.renderer.Tags;
import fr.quanenix.agriculture.orion.view.faces.standard.component.message.MessagesListComponent;

import java.io.IOException;
import java.util.Iterator;

import javax.faces.application.ResourceDependencies;
import javax.faces.application.ResourceDependency;
import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;
import javax.faces.render.FacesRenderer;

import org.apache.commons.lang3.StringEscapeUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@FacesRenderer(componentFamily = "orion", rendererType = "orion.renderer.xhtml.MessagesList")
@ResourceDependencies({ 
    @ResourceDependency(name = "#{themeService.stylesheetType}/orion-header.#{themeService.stylesheetExt}", library = "#{themeService.name}", target = "head")
    })
public class MessagesListRenderer extends AbstractBaseRenderer {

    /** logger. */
    private static final Logger LOGGER = LoggerFactory.getLogger(MessagesListRenderer.class);
    
    /** Role attribute value of the messages list. */
    protected static final String MESSAGE_LIST_ROLE = "messages-list";

    /** Attribute holding the page size. */
    private static final String PAGE_SIZE = "data-o-pagesize";
    
    /** Attribute telling whether the list is to be displayed. */
    private static final String TO_DISPLAY = "data-o-todisplay";

    @Override
    public void encodeEnd(FacesContext context, UIComponent component) throws IOException {
        LOGGER.trace("Start - encodeEnd");
        // Any other component type produces no output at all.
        if (component instanceof MessagesListComponent) {
            MessagesListComponent messagesComponent = (MessagesListComponent) component;
            renderMessagesList(context, messagesComponent);
        }

        LOGGER.trace("End - encodeEnd");
    }

    /**
     * Render messages list.
     * 
     * @param context java.faces context used in java server faces
     * @param messagesComponent component to encode
     * @throws IOException if an error occurred
     */
    protected void renderMessagesList(FacesContext context, MessagesListComponent messagesComponent) throws IOException {
        LOGGER.trace("Rendering messages list");

        ResponseWriter responseWriter = context.getResponseWriter();
        // The container div is always written, even with no messages; data-o-todisplay tells the
        // page whether to show it.
        responseWriter.startElement(Tags.Xhtml.DIV.toString(), null); 
        responseWriter.writeAttribute(Tags.Attributes.ID.toString(), messagesComponent.getClientId(), null);
        responseWriter.writeAttribute(Tags.Attributes.CLASS.toString(), messagesComponent.getStyleClass(), null);      
        responseWriter.writeAttribute(PAGE_SIZE, messagesComponent.getPageSize(), null);
        responseWriter.writeAttribute(Tags.Attributes.ROLE.toString(), MESSAGE_LIST_ROLE, null);
        // With renderedIfEmpty false and no messages, the value is "false". With one or more
        // messages it is "true" whatever the flag says.
        if (messagesComponent.getRenderedIfEmpty() || messagesComponent.getMessages().size() > 0) {
            responseWriter.writeAttribute(TO_DISPLAY, Boolean.TRUE.toString(), null);
        } else {
            responseWriter.writeAttribute(TO_DISPLAY, Boolean.FALSE.toString(), null);
        }

        // adding message's items
        for (Message message : messagesComponent.getMessages()) {
            renderMessage(context, message, messagesComponent);
        }

        responseWriter.endElement(Tags.Xhtml.DIV.toString());
    }
    
    /**
     * Return the message severity class from message class attribute.
     * 
     * @param message message to get the class from
     * @param messagesComponent component holding the style classes
     * @return the message class
     */
    protected String getMessageClass(Message message, MessagesListComponent messagesComponent) {
        // The severity class goes in front of the shared class: info class "alert-info" and
        // message class "msg" give "alert-info msg". A severity other than the four tested keeps
        // the leading space, as in " msg".
        String messageClass = " " + messagesComponent.getMessageStyleClass();
        if (message.getSeverity().equals(MessageSeverity.INFO)) {
            messageClass = messagesComponent.getInfoStyleClass() + messageClass;
        } else if (message.getSeverity().equals(MessageSeverity.ERROR) || message.getSeverity().equals(MessageSeverity.FATAL)) {
            messageClass = messagesComponent.getErrorStyleClass() + messageClass;
        } else if (message.getSeverity().equals(MessageSeverity.WARN) ) {
            messageClass = messagesComponent.getWarnStyleClass() + messageClass;
        }
        
        return messageClass;
    }
        
    /**
     * Render a message in an html responsewriter.
     * 
     * @param context java.faces context used in java server faces
     * @param message Message to render
     * @param messagesComponent MessagesListComponent
     * @throws IOException if an error occurred
     */
    protected void renderMessage(FacesContext context, Message message, MessagesListComponent messagesComponent) throws IOException {
        LOGGER.trace("Rendering message : severity {}, text = {}", message.getSeverity(), message.getText());

        ResponseWriter responseWriter = context.getResponseWriter();
        responseWriter.startElement(Tags.Xhtml.DIV.toString(), null); 

        // adding class
        responseWriter.writeAttribute(Tags.Attributes.CLASS.toString(), getMessageClass(message, messagesComponent), null);

        // adding message severity
        responseWriter.startElement(Tags.Xhtml.STRONG.toString(), null);
        responseWriter.write(toI18NMessage(message.getSeverity().toString()) + " : ");
        responseWriter.endElement(Tags.Xhtml.STRONG.toString());
        
        // The text is escaped by hand because write() sends raw characters. The title attribute
        // below gets the unescaped text, since writeAttribute does its own escaping.
        String escapedMessageText = StringEscapeUtils.escapeHtml4(message.getText());
        
        // adding message text
        if (message instanceof RuleMessage) {
            RuleMessage ruleMessage = (RuleMessage) message;
            String targetClientId = null;

            // Only the first property of a rule message becomes a link; any further properties are
            // not used.
            Iterator<String> properties = ruleMessage.getPropertiesIterator();
            if (properties.hasNext()) {
                String property = properties.next();
                responseWriter.startElement(Tags.Xhtml.A.toString(), null);
                // A property containing "-out" is taken as a client id already, so "form:name-out"
                // links to "#form:name-out-a".
                if (isFacesProperty(property)) {
                    targetClientId = String.format("%s%s", property, "-a");
                } else {
                    // Otherwise the property is looked up as a plain component id: id "name" with
                    // client id "form:name" links to "#form:name-out-a".
                    UIComponent uiComponent = this.findComponent(context.getViewRoot(), property);
                    if (uiComponent != null && isComponentRendered(uiComponent)) {
                        targetClientId = uiComponent.getClientId(context);
                        targetClientId = String.format("%s%s%s", targetClientId, "-out", "-a");
                    }
                }
                // With no target found, the anchor is still written with its title and text, but
                // without an href.
                if (targetClientId != null) {
                    responseWriter.writeAttribute(Tags.Attributes.HREF.toString(), "#" + targetClientId, null);
                }
                responseWriter.writeAttribute(Tags.Attributes.TITLE.toString(), message.getText(), null);
                responseWriter.write(escapedMessageText);
                responseWriter.endElement(Tags.Xhtml.A.toString());
            } else {
                responseWriter.write(escapedMessageText);
            }
        } else {
            responseWriter.write(escapedMessageText);
        }
        
        responseWriter.endElement(Tags.Xhtml.DIV.toString());
    }
    
    /**
     * Find the uicomponent by its id among the descendants of the base component.
     * @param base root component
     * @param id id to lookup
     * @return the found component, or {@code null}
     */
    private UIComponent findComponent(UIComponent base, String id) {

        // Depth-first search over facets and children by getId, not client id, returning the first
        // match. The id must not be null, since id.equals is called on it.
        if (base == null) {
            return null;
        }
        
        // Search through our facets and children
        UIComponent kid = null;
        UIComponent result = null;
        Iterator i = base.getFacetsAndChildren();
        while(i.hasNext()) {
            kid = (UIComponent) i.next();
            if (id.equals(kid.getId())) {
                return kid;
            }
            result = findComponent(kid, id);
            if (result != null) {
                break;
            }
        }
        
        return result;
    }
    
    /**
     * Test if the component is returned with render as {@code true}.
     * Call recursively on parent
     * @param component component to check
     * @return {@code true} if the component and it's parent is rendered
     */
    protected boolean isComponentRendered(UIComponent component) {
        // Gives false as soon as the component or any ancestor up to the root is not rendered.
        // Only a fully rendered chain gives true.
        boolean isRendered = component.isRendered();
        if (!isRendered) {
            return false;
        }
        
        if (component.getParent() == null) {
            return isRendered;
        } else {
            return isComponentRendered(component.getParent());
        }
    }
    
    /**
     * Get the i18n message corresponding to severity parameter.
     * @param severity severity to translate
     * @return the i18n severity
     */
    private String toI18NMessage(String severity) {
        // The key is the fixed prefix followed by the severity text, so each severity needs its
        // own entry in the message bundle.
        return Messages.getMessage("fr.quanenix.agriculture.orion.message." + severity);
    }

    /**
     * Identify faces property and other property.
     * @param property property to test
     * @return {@code true} if the property is a faces property
     */
    protected boolean isFacesProperty(String property) {
        // Uses contains, not endsWith, so "-out" anywhere in the property counts.
        return property.contains("-out");
    }
}
