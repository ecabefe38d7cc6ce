/*
 * Renders and decodes a selector component by handing each lifecycle step to the checkbox renderer
 * that the current render kit registers for the SelectBoolean family, so markup and
 * submitted-value handling follow that renderer. No delegate is cached: every overridden method
 * looks it up again through getCheckBoxRenderer and forwards its own arguments unchanged.
 */
package fr.quanenix.agriculture.orion.view.faces.standard.renderer.data;

import fr.quanenix.agriculture.orion.view.faces.core.renderer.AbstractBaseRenderer;

import java.io.IOException;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.convert.ConverterException;
import javax.faces.render.FacesRenderer;
import javax.faces.render.RenderKit;
import javax.faces.render.Renderer;

/**
 * Base for selector widgets: checkbox / radios ...
 */
@FacesRenderer(componentFamily = "orion", rendererType = "orion.renderer.xhtml.Selector")
public class SelectorRenderer extends AbstractBaseRenderer {

    /**
     * Gets the cores render for select boolean.
     * 
     * @param facesContext
     *            The faces context.
     * @return render.
     */
    public Renderer getCheckBoxRenderer(FacesContext facesContext) {
        // The render kit is read from the context on each call, so the delegate is the one
        // registered in the render kit the current view uses.
        RenderKit renderKit = facesContext.getRenderKit();
        // The lookup is by component family, then renderer type; the callers below use the result
        // without a null check, so this pair must be registered in the render kit.
        Renderer selectRenderer = renderKit.getRenderer(
                "javax.faces.SelectBoolean",
                "javax.faces.Checkbox");
        return selectRenderer;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void decode(FacesContext context, UIComponent component) {
        // The delegate reads this component's request value and stores it as the submitted value.
        Renderer selectRenderer=getCheckBoxRenderer(context);
        selectRenderer.decode(context, component);
    }
    
    /**
     * Client id conversion is delegated too, so ids are handled the same way as in the delegate's
     * own output.
     */
    @Override
    public String convertClientId(FacesContext context, String clientId) {
        Renderer selectRenderer=getCheckBoxRenderer(context);
        return selectRenderer.convertClientId(context, clientId);
    }
    
    /**
     * The delegate converts the submitted value to the component's value type; a
     * ConverterException it throws reaches the caller unchanged.
     */
    @Override
    public Object getConvertedValue(FacesContext context,
            UIComponent component, Object submittedValue)
            throws ConverterException {
        Renderer selectRenderer=getCheckBoxRenderer(context);
        return selectRenderer.getConvertedValue(context, component, submittedValue);
    }
    
    /**
     * Only begin and end are forwarded to the delegate; encodeChildren is inherited rather than
     * delegated.
     */
    @Override
    public void encodeBegin (FacesContext context, UIComponent component)
  		  throws IOException {
        Renderer selectRenderer=getCheckBoxRenderer(context);
        selectRenderer.encodeBegin (context, component);
    }
    
    /**
     * Returning true makes the framework call this renderer's encodeChildren instead of encoding
     * each child itself.
     */
    @Override
    public boolean getRendersChildren() {
        return true;
    }
    
    @Override
    public void encodeEnd (FacesContext context, UIComponent component)
    		throws IOException {
        Renderer selectRenderer=getCheckBoxRenderer(context);
        selectRenderer.encodeEnd (context, component);
    }
}
