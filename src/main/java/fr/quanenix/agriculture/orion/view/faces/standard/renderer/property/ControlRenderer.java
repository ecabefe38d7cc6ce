/*
 * Renders a control as an XHTML div whose attributes come, in order, from renderClientIdAttribute,
 * the component's style class, its title and a fixed role of control-group. encodeBegin opens the
 * div and writes those attributes, and encodeEnd only closes it. Neither method calls the base
 * renderer's encode methods. The component must be a ControlComponent, because both the style step
 * and the HTML step cast to it.
 */
package fr.quanenix.agriculture.orion.view.faces.standard.renderer.property;

import fr.quanenix.agriculture.orion.view.faces.core.renderer.AbstractBaseRenderer;
import fr.quanenix.agriculture.orion.view.faces.core.renderer.Tags;
import fr.quanenix.agriculture.orion.view.faces.standard.component.property.ControlComponent;

import java.io.IOException;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;
import javax.faces.render.FacesRenderer;

import org.apache.commons.lang.StringUtils;

/**
 * Renderer d'un controle.
 * 
 */
@FacesRenderer(componentFamily = "orion", rendererType = "orion.renderer.xhtml.Control")
public class ControlRenderer extends AbstractBaseRenderer {

	/**
	 * Same value as the rendererType in the FacesRenderer annotation.
	 */
	public static final String RENDERER_TYPE = "orion.renderer.xhtml.Control";

	/**
	 * The div is left open here and closed in encodeEnd.
	 */
	@Override
	public void encodeBegin(final FacesContext facesContext, final UIComponent component) throws IOException {
		final ResponseWriter responseWriter = facesContext.getResponseWriter();

		/*
		 * Outer tag
		 */
		responseWriter.startElement(Tags.Xhtml.DIV.toString(), component);
		encodeAttributes(facesContext, responseWriter, component);

	}

	/**
	 * Encode les attributs
	 * 
	 * @param context
	 * @param writer
	 * @param component
	 * @throws IOException
	 */
	protected void encodeAttributes(final FacesContext context, final ResponseWriter writer, final UIComponent component) throws IOException {
		renderClientIdAttribute(writer, component);
		encodeStyleAttributes(context, writer, component);
		encodeHtmlAttributes(context, writer, component);
	}

	/**
	 * Encode les styles
	 * 
	 * @param context
	 * @param writer
	 * @param component
	 * @throws IOException
	 */
	protected void encodeStyleAttributes(final FacesContext context, final ResponseWriter writer, final UIComponent component) throws IOException {
		// Throws ClassCastException for any component that is not a ControlComponent.
		final ControlComponent controlComponent = (ControlComponent) component;
		final String styleClass = controlComponent.getStyleClass();
		if (StringUtils.isNotBlank(styleClass)) {
			writer.writeAttribute(Tags.Attributes.CLASS.toString(), styleClass, null);
		}
	}

	/**
	 * Encode les attributs HTML
	 * 
	 * @param context
	 * @param writer
	 * @param component
	 * @throws IOException
	 */
	protected void encodeHtmlAttributes(final FacesContext context, final ResponseWriter writer, final UIComponent component) throws IOException {
		final ControlComponent controlComponent = (ControlComponent) component;
		final String title = controlComponent.getTitle();
		// A blank title is skipped, and a title that is written names the title property as its
		// third argument, linking the attribute to that component property.
		if (StringUtils.isNotBlank(title)) {
			writer.writeAttribute(Tags.Attributes.TITLE.toString(), title, Tags.Attributes.TITLE.toString());
		}

		// Written for every control, whether or not a title is set.
		writer.writeAttribute(Tags.Attributes.ROLE.toString(), "control-group", null);

	}

	/**
	 * Only closes the div; nothing else is written at the end.
	 */
	@Override
	public void encodeEnd(final FacesContext facesContext, final UIComponent component) throws IOException {
		final ResponseWriter responseWriter = facesContext.getResponseWriter();
		responseWriter.endElement(Tags.Xhtml.DIV.toString());
	}

}
