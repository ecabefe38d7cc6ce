/*
 * Wraps an expression in an XHTML div with a role of expression, then calls
 * renderClientIdAttribute while the div is still open for attributes. It declares that it renders
 * its own children but adds no class or title, and encodeEnd only closes the div.
 */
package fr.quanenix.agriculture.orion.view.faces.standard.renderer.property;

import fr.quanenix.agriculture.orion.view.faces.core.renderer.AbstractBaseRenderer;
import fr.quanenix.agriculture.orion.view.faces.core.renderer.Tags;

import java.io.IOException;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;
import javax.faces.render.FacesRenderer;

/**
 * Renderer associe au composent {@link ExpressionComponent}.
 * 
 * 
 */
@FacesRenderer(componentFamily = "orion", rendererType = "orion.renderer.xhtml.Expression")
public class ExpressionRenderer extends AbstractBaseRenderer {

	/**
	 * True means JSF leaves child output to this renderer's encodeChildren.
	 */
	@Override
	public boolean getRendersChildren() {
		return true;
	}

	@Override
	public void encodeBegin(final FacesContext facesContext, final UIComponent component)
			throws IOException {
		final ResponseWriter responseWriter = facesContext.getResponseWriter();
		responseWriter.startElement(Tags.Xhtml.DIV.toString(), component);
		// The role is written before the client id step, and both run before any content so that
		// they attach to the div.
		responseWriter.writeAttribute(Tags.Attributes.ROLE.toString(), "expression", null);
		renderClientIdAttribute(responseWriter, component);
	}

	@Override
	public void encodeEnd(final FacesContext facesContext, final UIComponent component)
			throws IOException {
		final ResponseWriter responseWriter = facesContext.getResponseWriter();
		responseWriter.endElement(Tags.Xhtml.DIV.toString());
	}

}
