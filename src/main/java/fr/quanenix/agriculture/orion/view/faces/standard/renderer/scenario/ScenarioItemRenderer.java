/*
 * Wraps a scenario item in a DIV with role scenarioItem and the component's client id. encodeBegin
 * opens the DIV and encodeEnd closes it. Because getRendersChildren returns true, child encoding
 * is handed to this renderer's inherited encodeChildren between the two.
 */
package fr.quanenix.agriculture.orion.view.faces.standard.renderer.scenario;

import fr.quanenix.agriculture.orion.view.faces.core.renderer.AbstractBaseRenderer;
import fr.quanenix.agriculture.orion.view.faces.core.renderer.Tags;

import java.io.IOException;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;
import javax.faces.render.FacesRenderer;

@FacesRenderer(componentFamily = "orion", rendererType = "orion.renderer.xhtml.ScenarioItem")
public class ScenarioItemRenderer extends AbstractBaseRenderer {

	/**
	 * Returning true makes the component call encodeChildren on this renderer instead of encoding
	 * each child itself.
	 */
	@Override
	public boolean getRendersChildren() {
		return true;
	}
	
	@Override
	public void encodeBegin(FacesContext facesContext, UIComponent component) throws IOException {
        ResponseWriter responseWriter = facesContext.getResponseWriter();
        responseWriter.startElement(Tags.Xhtml.DIV.toString(), component);
        responseWriter.writeAttribute(Tags.Attributes.ROLE.toString(), "scenarioItem", null);
        // The id goes out while the DIV start tag is still open, so it lands on the DIV and not on
        // any content after it.
        renderClientIdAttribute(responseWriter, component);
	}
	
    @Override
    public void encodeEnd(FacesContext facesContext, UIComponent component) throws IOException {
        ResponseWriter responseWriter = facesContext.getResponseWriter();
        responseWriter.endElement(Tags.Xhtml.DIV.toString());
	}

}
