package fr.quanenix.agriculture.orion.view.faces.standard.renderer.property;

import fr.quanenix.agriculture.orion.view.faces.core.renderer.AbstractBaseRenderer;
import fr.quanenix.agriculture.orion.view.faces.core.renderer.Tags;
import fr.quanenix.agriculture.orion.view.faces.standard.component.property.AbstractPropertyComponent;
import fr.quanenix.agriculture.orion.view.faces.standard.component.property.input.AbstractInputComponent;
import fr.quanenix.agriculture.orion.view.faces.standard.component.property.select.InputRadioComponent;

import java.io.IOException;
import java.util.List;

import javax.faces.application.ResourceDependencies;
import javax.faces.application.ResourceDependency;
import javax.faces.component.UIComponent;
import javax.faces.component.UIMessage;
import javax.faces.component.UIOutput;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;
import javax.faces.render.FacesRenderer;
import javax.faces.render.Renderer;

import org.apache.commons.lang.StringUtils;

/**
 *
 * Render an HTML compatible structure for a property.
 * The structure consists of several components :
 * <ol>
 * <li>A div (the wrapper for all parts) with role="control"</li>
 * <li>An empty anchor for link support</li>
 * <li>The output component (wrapped in a div for radio components)</li>
 * <li>The validation message component</li>
 * <li>The natural children of the component</li>
 * </ol>
 *
 */
@FacesRenderer(componentFamily = "orion", rendererType = "orion.renderer.xhtml.OutputText")
@ResourceDependencies(value = {
    @ResourceDependency(library = "#{themeService.name}", name = "#{themeService.stylesheetType}/orion-form.#{themeService.stylesheetExt}", target = "head"),
    @ResourceDependency(library = "#{themeService.name}", name = "#{themeService.stylesheetType}/orion-popover.#{themeService.stylesheetExt}", target = "head") ,
    @ResourceDependency(library = "bootstrap", name = "js/bootstrap-tooltip.#{themeService.scriptExt}", target = "body"),
    @ResourceDependency(library = "bootstrap", name = "js/bootstrap-popover.#{themeService.scriptExt}", target = "body"),
    @ResourceDependency(library = "js", name = "orion-popover.#{themeService.scriptExt}", target = "body") ,
    @ResourceDependency(library = "js", name="orion-form.#{themeService.scriptExt}", target="body"),
    @ResourceDependency(library = "js", name="orion-form_#{lang}.#{themeService.scriptExt}", target="body")
        })
public class OutputPropertyRenderer extends AbstractBaseRenderer {

    public static final String RENDERER_TYPE = "orion.renderer.xhtml.OutputText";
    
    protected static final String ROLE = "control";

    @Override
    public void encodeBegin(FacesContext facesContext,
                                      UIComponent component)
        throws IOException {
        
        // When shouldEncode is false, no div is opened and no attributes are written here.
        if (!shouldEncode(component)) {
            return;
        }
        
        ResponseWriter responseWriter = facesContext.getResponseWriter();

        responseWriter.startElement(
                Tags.Xhtml.DIV.toString(), component);

        encodeAttributes(facesContext, responseWriter, component);
    }
    
    /**
     * the method encoding the wrapped components, then the natural children
     * 
     * @param facesContext the current faces context
     * @param component the property component
     * @throws IOException if an input/output error occurs writing the XML response
     */
    @Override
    public  void encodeChildren(FacesContext facesContext,
                                      UIComponent component)
        throws IOException {
        
        // Wrapped parts come before the natural children, which gives the order in the class
        // comment.
        encodeWrappedComponents(facesContext, component);
        encodeNaturalChildren(component, facesContext);
    }

    @Override
    public  void encodeEnd(FacesContext facesContext,
                                    UIComponent component)
        throws IOException {
        ResponseWriter responseWriter = facesContext.getResponseWriter();

        responseWriter.endElement(
                Tags.Xhtml.DIV.toString());
    }
    
    /**
     * Render an HTML compatible structure using label-data widget.<br/>
     * By default does the following steps (see where it's used to have detail) <br/>
     * <ol>
     *  <li>Render an empty anchor for link support</li>
     *  <li>Encode the OutputText component </li>
     *  <li>Encode the ValidationMessage component </li>
     *  <li>Encode persistent message </li>
     * </ol>
     */
    public void encodeWrappedComponents(FacesContext facesContext,
                                        UIComponent component)
        throws IOException {
        
        encodeAnchorComponent(facesContext, component);

        // HACK TO ENCODE DIV containing radio or checkbox
        if (component instanceof InputRadioComponent) {
            ResponseWriter responseWriter = facesContext.getResponseWriter();
            
            responseWriter.startElement(Tags.Xhtml.DIV.toString(), component);
            InputRadioComponent inputRadioComponent = (InputRadioComponent) component;
            responseWriter.writeAttribute(Tags.Attributes.CLASS.toString(),
                    inputRadioComponent.getDisplay(),
                    null);
            }
        
        encodeOutputComponent(facesContext, component);
        
        // HACK TO ENCODE /DIV containing radio or checkbox
        if (component instanceof InputRadioComponent) {
            // Closes the div opened above. Both branches use the same instanceof test, so the
            // start and end tags stay balanced.
            facesContext.getResponseWriter().endElement(Tags.Xhtml.DIV.toString());
        }
        
        encodeValidationMessageComponent(facesContext, component);
        
        encodePersistentMessages(facesContext, component);
    }
    
    // encodeAll itself skips children that are not rendered.
    protected void encodeNaturalChildren(UIComponent component, FacesContext facesContext) throws IOException {
        List<UIComponent> children = component.getChildren();
        for (UIComponent child : children) {
            child.encodeAll(facesContext);
        }
    }
    
    // Writes an empty anchor that links can target to reach this property.
    public void encodeAnchorComponent(FacesContext facesContext,
                                        UIComponent component)
        throws IOException {
        
        AbstractPropertyComponent abstractOnePropertyComponent = (AbstractPropertyComponent) component;
        
        ResponseWriter responseWriter = facesContext.getResponseWriter();
        
        responseWriter.startElement(Tags.Xhtml.A.toString(), component);
        // The anchor id is the output component's client id plus "-a", so "form:x" gives
        // "form:x-a".
        String anchorId = String.format("%s%s", abstractOnePropertyComponent.getOutputComponent().getClientId(), "-a");
        responseWriter.writeAttribute(Tags.Attributes.ID.toString(),
                anchorId,
                null);
        responseWriter.writeAttribute(Tags.Attributes.CLASS.toString(),
                "o-anchor-top",
                null);
        responseWriter.endElement(Tags.Xhtml.A.toString());
    }
    
    public void encodeOutputComponent(FacesContext facesContext,
                                        UIComponent component)
        throws IOException {
        
        AbstractPropertyComponent abstractOnePropertyComponent = (AbstractPropertyComponent) component;
        
        UIOutput uiOuput = abstractOnePropertyComponent.secureGetOutputComponent();
        uiOuput.encodeAll(facesContext);
    }
    
    public void encodeValidationMessageComponent(FacesContext facesContext,
                                        UIComponent component)
        throws IOException {
        
        AbstractPropertyComponent abstractOnePropertyComponent = (AbstractPropertyComponent) component;
        
        UIMessage uiMessage = abstractOnePropertyComponent.secureGetMessageComponent();
        // The renderer is looked up by fixed family and type, so the orion message markup is
        // always used, whatever renderer type the UIMessage declares. MessageRenderer writes all
        // of its markup in encodeEnd.
        Renderer messageRenderer = facesContext.getRenderKit().getRenderer("orion", "orion.renderer.xhtml.Message");
        messageRenderer.encodeBegin(facesContext, uiMessage);
        messageRenderer.encodeChildren(facesContext, uiMessage);
        messageRenderer.encodeEnd(facesContext, uiMessage);
    }

    // no persistent messages by default
    public void encodePersistentMessages(FacesContext facesContext,
                                        UIComponent component)
        throws IOException {
        
    }

    /**
     * The method encoding styling attributes, HTML specific attributes and special attributes
     *
     * @param context the current faces context
     * @param writer the response writer
     * @param component the property component
     * @throws IOException if an input/output error occurs writing the XML response
     */
    protected void encodeAttributes(FacesContext context, ResponseWriter writer,
            UIComponent component) throws IOException {

        // Attributes are written in this order: class, then id, title and role, then the data-*
        // attributes.
        encodeStyleAttributes(context, writer, component);
        encodeHtmlAttributes(context, writer, component);
        encodeSpecialAttributes(context, writer, component);
    }
    
    protected void encodeStyleAttributes(FacesContext context, ResponseWriter writer,
            UIComponent component) throws IOException {
        
        AbstractPropertyComponent abstractOnePropertyComponent = (AbstractPropertyComponent) component;

        String styleClass = abstractOnePropertyComponent.getStyleClass();
        // For radio components the display value is appended, so "wide" and "inline" give "wide
        // inline". A blank styleClass gives just "inline".
        if (component instanceof InputRadioComponent) {
            InputRadioComponent inputRadioComponent = (InputRadioComponent) component;
            if (StringUtils.isNotBlank(styleClass)) {
                styleClass = String.format("%s %s", styleClass, inputRadioComponent.getDisplay());
            } else {
                styleClass = inputRadioComponent.getDisplay();
            }
        }
        
        // A blank result, including a null display value, writes no class attribute.
        if (StringUtils.isNotBlank(styleClass))
            writer.writeAttribute(Tags.Attributes.CLASS.toString(), 
                    styleClass, null);
            
             
    }

    protected void encodeHtmlAttributes(FacesContext context, ResponseWriter writer,
            UIComponent component) throws IOException {
        
        // The div's id is the property's client id. MessageRenderer adds "-out" to this same id
        // for its label "for" attributes.
        String id = component.getClientId();
        if (StringUtils.isNotBlank(id))
            writer.writeAttribute(Tags.Attributes.ID.toString(), 
                    id, null);
        
        AbstractPropertyComponent abstractOnePropertyComponent = (AbstractPropertyComponent) component;

        String title = abstractOnePropertyComponent.getTitle();
        if (StringUtils.isNotBlank(title))
            writer.writeAttribute(Tags.Attributes.TITLE.toString(), 
                    title, null);
        
        // add role for localized events
        writer.writeAttribute(Tags.Attributes.ROLE.toString(), 
                                ROLE, null);
    }
    
    /**
     * Render special attributes (aka "data-*" attributes) for form events.
     *
     * @param context the current faces context
     * @param writer the response writer
     * @param component the property component
     * @throws IOException if an input/output error occurs writing the XML response
     */
    protected void encodeSpecialAttributes(FacesContext context, ResponseWriter writer,
            UIComponent component) throws IOException {
        
        // ONLY IF component is an input component
         if (component instanceof AbstractInputComponent) {
            // Only input components can carry data-o-onvalidinput. Other properties get no data-*
            // attribute.
            AbstractInputComponent inputComponent = (AbstractInputComponent) component;
            
            // handler called on valid input
            String onValidInput = inputComponent.getOnvalidinput();
            
            if (StringUtils.isNotBlank(onValidInput))
                writer.writeAttribute("data-o-onvalidinput", onValidInput, null);
         }
    }
    
    // children are encoded by this renderer
    @Override
    public boolean getRendersChildren() {
            // Without this, the framework would encode the children itself, and the anchor, output
            // and message parts would never be written.
            return true;
    }
    
}
