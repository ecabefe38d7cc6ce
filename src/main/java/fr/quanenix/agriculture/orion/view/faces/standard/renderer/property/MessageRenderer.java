/*
 * Renders the validation messages of a property component's output component as a span. The span
 * holds the icon component and one label per FacesMessage queued under the output component's
 * client id. The whole markup is written in encodeEnd, and OutputPropertyRenderer calls this
 * renderer's encodeBegin, encodeChildren and encodeEnd directly for the property's message
 * component. mustRenderIconWarning and encodeEnd both find messages through getMessageIterator, so
 * the hide class and the labels agree. encodeEnd needs a UIMessage whose parent is an
 * AbstractPropertyComponent.
 */
package fr.quanenix.agriculture.orion.view.faces.standard.renderer.property;

import fr.quanenix.agriculture.orion.view.faces.core.renderer.AbstractBaseRenderer;
import fr.quanenix.agriculture.orion.view.faces.core.renderer.Tags;
import fr.quanenix.agriculture.orion.view.faces.standard.component.icon.IconComponent;
import fr.quanenix.agriculture.orion.view.faces.standard.component.property.AbstractPropertyComponent;

import java.io.IOException;
import java.util.Collections;
import java.util.Iterator;

import javax.faces.application.FacesMessage;
import javax.faces.application.ResourceDependencies;
import javax.faces.application.ResourceDependency;
import javax.faces.component.UIComponent;
import javax.faces.component.UIMessage;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;
import javax.faces.render.FacesRenderer;

import org.apache.commons.lang3.StringEscapeUtils;

@FacesRenderer(componentFamily = "orion", rendererType = "orion.renderer.xhtml.Message")
@ResourceDependencies(value = {
    @ResourceDependency(library = "#{themeService.name}", name = "#{themeService.stylesheetType}/orion-form.#{themeService.stylesheetExt}", target = "head"),
    @ResourceDependency(library = "#{themeService.name}", name = "#{themeService.stylesheetType}/orion-popover.#{themeService.stylesheetExt}", target = "head") ,
    @ResourceDependency(library = "bootstrap", name = "js/bootstrap-tooltip.#{themeService.scriptExt}", target = "body"),
    @ResourceDependency(library = "bootstrap", name = "js/bootstrap-popover.#{themeService.scriptExt}", target = "body"),
    @ResourceDependency(library = "js", name = "orion-popover.#{themeService.scriptExt}", target = "body") ,
    @ResourceDependency(library = "js", name="orion-form.#{themeService.scriptExt}", target="body"),
    @ResourceDependency(library = "js", name="orion-form_#{lang}.#{themeService.scriptExt}", target="body")
        })
public class MessageRenderer extends AbstractBaseRenderer {
    
    // Must equal the rendererType above. OutputPropertyRenderer looks this renderer up by that
    // same string.
    public static final String RENDERER_TYPE = "orion.renderer.xhtml.Message";
    
    public enum Attributes {
        FOR;

        @Override
        public String toString() {
            // Lowercases the constant name, so FOR yields the HTML attribute name "for".
            return super.toString().toLowerCase();
        }
    }
    
    protected boolean mustRenderIconWarning(FacesContext facesContext, UIMessage uiMessage) {
        Iterator<FacesMessage> facesMessagesIterator = getMessageIterator(facesContext, uiMessage);
        // The result is true as soon as at least one message exists. Only hasNext is called, so no
        // message is consumed.
        if (facesMessagesIterator != null && facesMessagesIterator.hasNext())
            return true;
        return false;
    }
    
    @Override
    public void encodeEnd(FacesContext facesContext, UIComponent component) throws IOException {
        
            ResponseWriter responseWriter = facesContext.getResponseWriter();
            
            UIMessage uiMessage = (UIMessage) component;
            // Unlike getMessageIterator, this path does not check for a null parent. A
            // non-AbstractPropertyComponent parent throws ClassCastException.
            AbstractPropertyComponent abstractPropertyComponent = (AbstractPropertyComponent) component.getParent();
            
            // open span
            responseWriter.startElement(Tags.Xhtml.SPAN.toString(), component);
            
            // add id
            String messageClientId = uiMessage.getClientId(facesContext);
            responseWriter.writeAttribute(Tags.Attributes.ID.toString(), messageClientId, "id");
            
            // add role for localized events
            responseWriter.writeAttribute(Tags.Attributes.ROLE.toString(), 
                    "input-tooltip", "");
            
            String containerClass = abstractPropertyComponent.getIconWrapperClass();
            // Example: a wrapper class of "o-icon" with no messages becomes "o-icon hide ". A null
            // wrapper class with no messages gives " hide ".
            containerClass = containerClass == null ? "" : containerClass;
            if (! mustRenderIconWarning(facesContext, uiMessage))
                containerClass = containerClass + " hide ";
            
            
            // add wrapper class
            responseWriter.writeAttribute(Tags.Attributes.CLASS.toString(),
                    containerClass, null);
            
            // encode icon warning for javascript to use
            IconComponent iconComponent = abstractPropertyComponent.secureGetIconForMessagesComponent();
            // The icon is written whether or not any messages exist. When there are none, the
            // span's hide class keeps it out of view.
            iconComponent.encodeAll(facesContext);
            
            // A fresh iterator from the same lookup, so each message queued for the output
            // component produces exactly one label.
            Iterator<FacesMessage> facesMessagesIterator = getMessageIterator(facesContext, uiMessage); 
            while (facesMessagesIterator.hasNext()) {
                FacesMessage facesMessage = facesMessagesIterator.next();
                FacesMessage.Severity severity = facesMessage.getSeverity();
                
                // A null or non-standard severity maps to "", so the data-o-severity attribute is
                // then empty.
                String sevClass = convertSeverityToClass(severity);
                
                responseWriter.startElement(Tags.Xhtml.LABEL.toString(), component);
                
                // add role for localized events
                responseWriter.writeAttribute(Tags.Attributes.ROLE.toString(), 
                        "input-mesg", "");
                
                // add severity
                responseWriter.writeAttribute("data-o-severity", sevClass, "");
                
                // add origin
                responseWriter.writeAttribute("data-o-origin", "server", "");
                
                // hide by default server generated messages
                responseWriter.writeAttribute(Tags.Attributes.CLASS.toString(), "o-invisible", "");
                
                // link the label to the output component
                String inputClientId = component.getParent().getClientId(facesContext) + "-out";
                // Example: a parent client id of "form:name" gives for="form:name-out".
                responseWriter.writeAttribute(Attributes.FOR.toString(),
                        inputClientId, Attributes.FOR.toString());
                
                // write message without its client id prefix
                String summary = facesMessage.getSummary();
                if (summary != null) {
                    summary = summary.replace(inputClientId + "\u00A0: ", "");
                    // write outputs raw text, so the summary is escaped first. For example, "<5"
                    // becomes "&lt;5". A null summary leaves the label empty.
                    responseWriter.write(StringEscapeUtils.escapeHtml4(summary));
                }
                responseWriter.endElement(Tags.Xhtml.LABEL.toString());
            }
            
            // Closes the span only after every message label, so all labels sit inside it.
            responseWriter.endElement(Tags.Xhtml.SPAN.toString());
    }
    
    // Returns the messages queued for the parent's output component. With no parent, it returns an
    // empty iterator rather than null.
    protected Iterator<FacesMessage> getMessageIterator(FacesContext context, UIMessage uiMessage) {

        AbstractPropertyComponent abstractPropertyComponent = (AbstractPropertyComponent) uiMessage.getParent();
        if (abstractPropertyComponent == null)
            return Collections.<FacesMessage>emptyList().iterator();
        UIComponent outputComponent = abstractPropertyComponent.secureGetOutputComponent();
        // Messages are looked up by the output component's client id, not by the message
        // component's id.
        return context.getMessages(outputComponent.getClientId(context));
    }
    
    // Only the four standard severities map to a class name. Equality against the constant means
    // null falls through to "".
    protected final String convertSeverityToClass(FacesMessage.Severity severity) {
        if (FacesMessage.SEVERITY_ERROR.equals(severity))
            return "error";
        else if (FacesMessage.SEVERITY_FATAL.equals(severity))
            return "fatal";
        else if (FacesMessage.SEVERITY_INFO.equals(severity))
            return "info";
        else if (FacesMessage.SEVERITY_WARN.equals(severity))
            return "warn";
    
        return "";
    }
}
