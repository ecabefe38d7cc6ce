/*
 * Renders a button through the render kit's "orion.renderer.xhtml.HtmlButton" renderer, applied to
 * the button's command component rather than to the button itself. encodeBegin opens that element,
 * and encodeEnd closes it with the same renderer. In between, encodeChildren writes the optional
 * icon and a non-breaking space, then the label read from the command component's attributes, then
 * the base children output. The resource dependencies load the form and popover styles, the
 * bootstrap tooltip and popover scripts, and the orion form scripts. One of those scripts is
 * chosen per language through #{lang}.
 */
package fr.quanenix.agriculture.orion.view.faces.standard.renderer.action;

import fr.quanenix.agriculture.orion.view.faces.core.renderer.AbstractBaseRenderer;
import fr.quanenix.agriculture.orion.view.faces.standard.component.action.AbstractLabelActionComponent;
import fr.quanenix.agriculture.orion.view.faces.standard.component.action.ButtonComponent;
import fr.quanenix.agriculture.orion.view.faces.standard.component.icon.IconComponent;

import java.io.IOException;

import javax.faces.application.ResourceDependencies;
import javax.faces.application.ResourceDependency;
import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;
import javax.faces.render.FacesRenderer;
import javax.faces.render.Renderer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@FacesRenderer(componentFamily = "orion", rendererType = "orion.renderer.xhtml.Button")
@ResourceDependencies({
        @ResourceDependency(library = "#{themeService.name}", name = "#{themeService.stylesheetType}/orion-form.#{themeService.stylesheetExt}", target = "head"),
        @ResourceDependency(library = "#{themeService.name}", name = "#{themeService.stylesheetType}/orion-popover.#{themeService.stylesheetExt}", target = "head"),
        @ResourceDependency(library = "bootstrap", name = "js/bootstrap-tooltip.#{themeService.scriptExt}", target = "body"),
        @ResourceDependency(library = "bootstrap", name = "js/bootstrap-popover.#{themeService.scriptExt}", target = "body"),
        @ResourceDependency(library = "js", name = "orion-popover.#{themeService.scriptExt}", target = "body"),
        @ResourceDependency(library = "js", name = "orion-form.#{themeService.scriptExt}", target = "body"),
        @ResourceDependency(library = "js", name = "orion-form_#{lang}.#{themeService.scriptExt}", target = "body")
})
public class ButtonRenderer extends AbstractBaseRenderer {

    private static final Logger LOGGER = LoggerFactory.getLogger(ButtonRenderer.class);

    @Override
    public void encodeBegin(FacesContext facesContext, UIComponent uiComponent) throws IOException {
        LOGGER.trace("Starting the rendering of the component");

        ButtonComponent buttonComponent = (ButtonComponent) uiComponent;
        // The command component, not the button, is handed to the HtmlButton renderer, so that
        // renderer works on the command component's state.
        UIComponent commandComponent = buttonComponent.getCommandComponent();
        // We make use of the HtmlButton renderer to render the command component
        Renderer specialButtonRenderer = facesContext.getRenderKit().getRenderer("orion", "orion.renderer.xhtml.HtmlButton");
        specialButtonRenderer.encodeBegin(facesContext, commandComponent);
    }

    @Override
    public void encodeChildren(FacesContext facesContext, UIComponent uiComponent) throws IOException {
        LOGGER.trace("Rendering children of the component");

        ResponseWriter responseWriter = facesContext.getResponseWriter();
        ButtonComponent buttonComponent = (ButtonComponent) uiComponent;
        UIComponent commandComponent = buttonComponent.getCommandComponent();

        IconComponent iconComponent = buttonComponent.getIconComponent();
        // 1. Render the icon before the label if the icon is not null and not empty
        if (iconComponent != null && iconComponent.isRendered() && !iconComponent.isEmptyOrNull()) {
            LOGGER.trace("Rendering icon");
            iconComponent.encodeAll(facesContext);
            // append writes the entity raw, so the browser shows a non-breaking space between icon
            // and label; writeText would escape the ampersand.
            responseWriter.append("&nbsp;");
        }

        // 2. Render the label of our button
        String label = (String) commandComponent.getAttributes().get(AbstractLabelActionComponent.PropertyKeys.LABEL.toString());
        // Null and empty labels write nothing, so a button with only an icon gets no label text.
        if (label != null && !"".equals(label)) {
            LOGGER.trace("Rendering label");
            // writeText escapes the label, so markup characters in it appear as literal text.
            responseWriter.writeText(label, null);
        }

        // Any output from the base renderer comes after the icon and label, still inside the
        // element opened in encodeBegin.
        super.encodeChildren(facesContext, uiComponent);
    }

    @Override
    public void encodeEnd(FacesContext facesContext, UIComponent uiComponent) throws IOException {
        LOGGER.trace("Finishing the rendering of the component");

        ButtonComponent buttonComponent = (ButtonComponent) uiComponent;
        UIComponent commandComponent = buttonComponent.getCommandComponent();
        // Same family and type as the lookup in encodeBegin, so the element closed here is the one
        // opened there.
        Renderer specialButtonRenderer = facesContext.getRenderKit().getRenderer("orion", "orion.renderer.xhtml.HtmlButton");
        specialButtonRenderer.encodeEnd(facesContext, commandComponent);
    }

    @Override
    public boolean getRendersChildren() {
        // Overriding getRendersChildren method, it is necessary to call renderChildren explicitly
        return true;
    }
}
