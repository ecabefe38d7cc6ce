/*
 * Renders one entry of a drop-down button by handing its command component to the render kit's
 * "orion.renderer.xhtml.HtmlLink" renderer. The link is opened in encodeBegin and closed in
 * encodeEnd. encodeChildren and getRendersChildren are not overridden here, so child handling
 * comes from AbstractBaseRenderer.
 */
package fr.quanenix.agriculture.orion.view.faces.standard.renderer.action.dropdown;

import fr.quanenix.agriculture.orion.view.faces.core.renderer.AbstractBaseRenderer;
import fr.quanenix.agriculture.orion.view.faces.standard.component.action.dropdown.DropdownActionComponent;
import fr.quanenix.agriculture.orion.view.faces.standard.renderer.action.AbstractActionRenderer;

import java.io.IOException;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.render.FacesRenderer;
import javax.faces.render.Renderer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Renderer to render each action of the drop-down button.
 *
 */
@FacesRenderer(componentFamily = "orion", rendererType = "orion.renderer.xhtml.DropdownAction")
public class DropdownActionRenderer extends AbstractBaseRenderer {

    /**
     * The logger is created for AbstractActionRenderer, so this class's trace messages appear
     * under that logger's category.
     */
    protected static final Logger LOGGER = LoggerFactory.getLogger(AbstractActionRenderer.class);

    @Override
    public void encodeBegin(FacesContext facesContext, UIComponent uiComponent) throws IOException {
        LOGGER.trace("Starting rendering the component");

        DropdownActionComponent dropdownActionComponent = (DropdownActionComponent) uiComponent;
        // The command component, not the drop-down action itself, is what the HtmlLink renderer
        // receives.
        UIComponent commandComponent = dropdownActionComponent.getCommandComponent();

        // getRenderer returns null if nothing is registered under this family and type, and the
        // next call would then throw a NullPointerException.
        Renderer specialButtonRenderer = facesContext.getRenderKit().getRenderer("orion", "orion.renderer.xhtml.HtmlLink");
        specialButtonRenderer.encodeBegin(facesContext, commandComponent);
    }

    @Override
    public void encodeEnd(FacesContext facesContext, UIComponent uiComponent) throws IOException {
        LOGGER.trace("Finishing the rendering of the component");

        DropdownActionComponent dropdownActionComponent = (DropdownActionComponent) uiComponent;
        UIComponent commandComponent = dropdownActionComponent.getCommandComponent();
        // Same family and type as the lookup in encodeBegin, so the element closed here matches
        // the one opened there.
        Renderer specialButtonRenderer = facesContext.getRenderKit().getRenderer("orion", "orion.renderer.xhtml.HtmlLink");
        specialButtonRenderer.encodeEnd(facesContext, commandComponent);
    }

}
