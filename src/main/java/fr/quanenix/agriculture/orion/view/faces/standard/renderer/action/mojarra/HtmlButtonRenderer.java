package fr.quanenix.agriculture.orion.view.faces.standard.renderer.action.mojarra;

import com.sun.faces.renderkit.Attribute;
import com.sun.faces.renderkit.AttributeManager;
import com.sun.faces.renderkit.RenderKitUtils;
import com.sun.faces.renderkit.html_basic.ButtonRenderer;
import com.sun.faces.renderkit.html_basic.HtmlBasicRenderer;

import java.io.IOException;
import java.util.Collection;

import javax.faces.application.ResourceDependencies;
import javax.faces.application.ResourceDependency;
import javax.faces.component.UIComponent;
import javax.faces.component.behavior.ClientBehaviorContext;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;
import javax.faces.convert.ConverterException;
import javax.faces.render.FacesRenderer;

/**
 * Renderer for the button component.
 */
@FacesRenderer(componentFamily = "orion", rendererType = "orion.renderer.xhtml.HtmlButton")
@ResourceDependencies({
        @ResourceDependency(library = "#{themeService.name}", name = "#{themeService.stylesheetType}/orion-form.#{themeService.stylesheetExt}", target = "head"),
        @ResourceDependency(library = "#{themeService.name}", name = "#{themeService.stylesheetType}/orion-popover.#{themeService.stylesheetExt}", target = "head"),
        @ResourceDependency(library = "bootstrap", name = "js/bootstrap-tooltip.#{themeService.scriptExt}", target = "body"),
        @ResourceDependency(library = "bootstrap", name = "js/bootstrap-popover.#{themeService.scriptExt}", target = "body"),
        @ResourceDependency(library = "js", name = "orion-popover.#{themeService.scriptExt}", target = "body"),
        @ResourceDependency(library = "js", name = "orion-form.#{themeService.scriptExt}", target = "body"),
        @ResourceDependency(library = "js", name = "orion-form_#{lang}.#{themeService.scriptExt}", target = "body")
})
public class HtmlButtonRenderer extends HtmlBasicRenderer {
    // HTML attributes managed by the renderer
    private static final Attribute[] ATTRIBUTES = AttributeManager.getAttributes(AttributeManager.Key.COMMANDBUTTON);

    /**
     * Delegate renderer corresponding to the Mojarra implementation
     */
    private ButtonRenderer delegate = new ButtonRenderer();

    /**
     * {@inheritDoc}
     */
    @Override
    public void decode(FacesContext context, UIComponent component) {
        // Decoding and conversion go to Mojarra's ButtonRenderer, so submission handling matches
        // the standard commandButton. Only the markup written here differs.
        delegate.decode(context, component);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String convertClientId(FacesContext context, String clientId) {
        return delegate.convertClientId(context, clientId);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Object getConvertedValue(FacesContext context, UIComponent component, Object submittedValue)
            throws ConverterException {
        return delegate.getConvertedValue(context, component, submittedValue);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void encodeBegin(FacesContext context, UIComponent component) throws IOException {

        // Checks the arguments before anything is written.
        rendererParamsNotNull(context, component);
        // A component that should not be encoded writes no opening tag.
        if (!shouldEncode(component)) {
            return;
        }

        ResponseWriter writer = context.getResponseWriter();
        // parameters of the client behaviors attached to the button
        Collection<ClientBehaviorContext.Parameter> params = getBehaviorParameters(component);

        // Ensures the JSF script is on the page, because the onclick handler written below may
        // call it for attached behaviors.
        RenderKitUtils.renderJsfJs(context);

        // The button element stays open until encodeEnd, so anything rendered in between ends up
        // inside it.
        writer.startElement("button", component);
        writeIdAttributeIfNecessary(context, writer, component);


        // The commandButton's value must be posted back so that the
        // decode method implementation associated with the renderer
        // for commandButton can determine which client id caused the submit.
        // However, we omit writing the attribute to help impacted mobile
        // devices with reduced bandwidth constraints.

        // write out property name (we define name="clientId")
        String clientId = component.getClientId(context);
        writer.writeAttribute("name", clientId, "clientId");

        // Click and action behaviors are excluded here because renderOnclick writes them into the
        // onclick attribute.
        RenderKitUtils.renderPassThruAttributes(context,
                writer,
                component,
                ATTRIBUTES,
                getPassThruBehaviors(component, "click", "action"));
        RenderKitUtils.renderXHTMLStyleBooleanAttributes(writer, component);

        // setup the style class for the button (this may be null)
        String styleClass =
                (String) component.getAttributes().get("styleClass");
        // An empty style class is treated like null, and no class attribute is written.
        if (styleClass != null && styleClass.length() > 0) {
            writer.writeAttribute("class", styleClass, "styleClass");
        }

        // Attributes can only be written while the start tag is open, so this must come before any
        // content. With no target and no forced submit, the button element submits the form
        // itself.
        RenderKitUtils.renderOnclick(context, component, params, null, false);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void encodeEnd(FacesContext context, UIComponent component) throws IOException {

        ResponseWriter writer = context.getResponseWriter();
        assert (writer != null);

        rendererParamsNotNull(context, component);

        // Closes the button opened in encodeBegin, after any children.
        writer.endElement("button");
    }

}
