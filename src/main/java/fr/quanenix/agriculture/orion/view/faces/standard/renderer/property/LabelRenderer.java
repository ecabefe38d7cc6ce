/*
 * Writes an HTML label element for a LabelComponent. encodeBegin opens the element and writes its
 * class, title and for attributes. The renderer encodes its own children, but only while the
 * component is rendered. encodeEnd then closes the label. Attributes attach to the most recently
 * started element, so encodeBegin must run before any child content is written.
 */
package fr.quanenix.agriculture.orion.view.faces.standard.renderer.property;

import fr.quanenix.agriculture.orion.view.faces.core.renderer.AbstractBaseRenderer;
import fr.quanenix.agriculture.orion.view.faces.core.renderer.Tags;
import fr.quanenix.agriculture.orion.view.faces.standard.component.property.LabelComponent;

import java.io.IOException;

import javax.faces.application.ResourceDependencies;
import javax.faces.application.ResourceDependency;
import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;
import javax.faces.render.FacesRenderer;

import org.apache.commons.lang.StringUtils;

/**
 * The rendererType here and RENDERER_TYPE below must stay equal, since code that looks the
 * renderer up by the constant depends on it.
 */
@FacesRenderer(componentFamily = "orion", rendererType = "orion.renderer.xhtml.Label")
@ResourceDependencies(value = {
    @ResourceDependency(library = "#{themeService.name}", name = "#{themeService.stylesheetType}/orion-form.#{themeService.stylesheetExt}", target = "head"),
    @ResourceDependency(library = "#{themeService.name}", name = "#{themeService.stylesheetType}/orion-popover.#{themeService.stylesheetExt}", target = "head") ,
    @ResourceDependency(library = "bootstrap", name = "js/bootstrap-tooltip.#{themeService.scriptExt}", target = "body"),
    @ResourceDependency(library = "bootstrap", name = "js/bootstrap-popover.#{themeService.scriptExt}", target = "body"),
    @ResourceDependency(library = "js", name = "orion-popover.#{themeService.scriptExt}", target = "body") ,
    @ResourceDependency(library = "js", name="orion-form.#{themeService.scriptExt}", target="body"),
    @ResourceDependency(library = "js", name="orion-form_#{lang}.#{themeService.scriptExt}", target="body")
        })
public class LabelRenderer extends AbstractBaseRenderer {
    
    public static final String RENDERER_TYPE = "orion.renderer.xhtml.Label";

    @Override
    public  void encodeBegin(FacesContext facesContext,
                                      UIComponent component)
        throws IOException {

        ResponseWriter responseWriter = facesContext.getResponseWriter();
        
        responseWriter.startElement(
                Tags.Xhtml.LABEL.toString(), component);

        // This must run straight after startElement. Once child content is written, the start tag
        // is closed and attributes can no longer be added.
        encodeAttributes(facesContext, responseWriter, component);
    }

    protected void encodeAttributes(FacesContext context, ResponseWriter writer,
            UIComponent component) throws IOException {

        encodeStyleAttributes(context, writer, component);
        encodeHtmlAttributes(context, writer, component);
    }

    protected void encodeStyleAttributes(FacesContext context, ResponseWriter writer,
            UIComponent component) throws IOException {
        
        // The component must be a LabelComponent, otherwise the cast throws ClassCastException.
        // encodeHtmlAttributes makes the same cast.
        LabelComponent labelComponent = (LabelComponent) component;

        String styleClass = labelComponent.getStyleClass();
        // isNotBlank skips null, "" and whitespace-only values such as "  ", so no empty class
        // attribute is written.
        if (StringUtils.isNotBlank(styleClass))
            writer.writeAttribute(Tags.Attributes.CLASS.toString(), 
                    styleClass,
                    Tags.Attributes.CLASS.toString());
    }

    protected void encodeHtmlAttributes(FacesContext context, ResponseWriter writer,
            UIComponent component) throws IOException {

        LabelComponent labelComponent = (LabelComponent) component;

        String title = labelComponent.getTitle();
        if (StringUtils.isNotBlank(title))
            writer.writeAttribute(Tags.Attributes.TITLE.toString(), 
                    title, 
                    Tags.Attributes.TITLE.toString());
        
        String forValue = labelComponent.getFor();
        // Unlike title, a whitespace-only value such as " " is still written. Only null and "" are
        // skipped. The attribute name comes from the PropertyKeys.forValue constant's toString.
        if (forValue != null && !"".equals(forValue))
            writer.writeAttribute(LabelComponent.PropertyKeys.forValue.toString(), 
                    forValue, 
                    null);
    }

    @Override
    public void encodeEnd(FacesContext facesContext, UIComponent component)
            throws IOException {
        ResponseWriter responseWriter = facesContext.getResponseWriter();

        responseWriter.endElement(
                Tags.Xhtml.LABEL.toString());
    }
    
    @Override
    public boolean getRendersChildren() {
        // Returning true makes JSF call encodeChildren below instead of encoding the children
        // itself.
        return true;
    }

    @Override
    public void encodeChildren(FacesContext context, UIComponent component) throws IOException {
        // If the component is not rendered, its children are skipped as well.
        if (component.isRendered())
            super.encodeChildren(context, component);
    }
    
    
}
