/*
 * Renders a table header section as a THEAD element with role rowgroup. encodeBegin runs the base
 * begin step, opens the THEAD and writes client id, class, role and title. encodeEnd only closes
 * it, leaving the header rows to be encoded between the two.
 */
package fr.quanenix.agriculture.orion.view.faces.standard.renderer.table;

import fr.quanenix.agriculture.orion.view.faces.core.renderer.AbstractBaseRenderer;
import fr.quanenix.agriculture.orion.view.faces.core.renderer.Tags;
import fr.quanenix.agriculture.orion.view.faces.standard.component.table.TableHeadComponent;

import java.io.IOException;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;
import javax.faces.render.FacesRenderer;

import org.apache.commons.lang.StringUtils;

@FacesRenderer(componentFamily = "orion", rendererType = TableHeadRenderer.RENDERER_TYPE)
public class TableHeadRenderer extends AbstractBaseRenderer {

    public static final String RENDERER_TYPE = "orion.renderer.xhtml.TableHead";

	@Override
	public void encodeBegin(FacesContext context, UIComponent component)
            throws IOException {
	        super.encodeBegin(context, component);
	        ResponseWriter writer = context.getResponseWriter();
	        writer.startElement(Tags.Xhtml.THEAD.toString(), component);
	        // Must follow startElement directly, because attributes can only be added while the
	        // THEAD start tag is open.
	        encodeAttributes(context, writer, component);
	    }

	    /**
	     * The call order fixes the output order: id, class, role, title. Each helper casts to
	     * TableHeadComponent.
	     */
	    protected void encodeAttributes(FacesContext context,
             ResponseWriter writer, UIComponent component)
		    throws IOException {
			renderClientIdAttribute(writer, component);
			encodeStyleAttributes(context, writer, component);
	        encodeHtmlAttributes(context, writer, component);
	    }

	    protected void encodeStyleAttributes(FacesContext context,
	                                         ResponseWriter writer, UIComponent component)
	                                             throws IOException {
			TableHeadComponent tableHeadComponent = (TableHeadComponent) component;
			String styleClass = tableHeadComponent.getStyleClass();
			// A null or blank class writes no attribute. The third argument names the source
			// component property and does not change the written value.
			if (StringUtils.isNotBlank(styleClass)) {
				writer.writeAttribute(Tags.Attributes.CLASS.toString(), styleClass,
						Tags.Attributes.CLASS.toString());
			}
	    }

	    protected void encodeHtmlAttributes(FacesContext context,
	                                          ResponseWriter writer, UIComponent component)
	                                              throws IOException {
			TableHeadComponent tableHeadComponent = (TableHeadComponent) component;
			
			// The rowgroup role is written unconditionally for every header section.
			writer.writeAttribute(Tags.Attributes.ROLE.toString(),"rowgroup",
						Tags.Attributes.ROLE.toString());
			
			String title = tableHeadComponent.getTitle();
			// The title appears only if it contains non-whitespace text.
			if (StringUtils.isNotBlank(title)) {
				writer.writeAttribute(Tags.Attributes.TITLE.toString(), title, Tags.Attributes.TITLE.toString());
			}
	    }

	    @Override
	    public void encodeEnd(FacesContext context, UIComponent component)
	                                              throws IOException {
	    	ResponseWriter writer = context.getResponseWriter();
	        // Closes only the THEAD; child rows were encoded before this point.
	        writer.endElement(Tags.Xhtml.THEAD.toString());
	    }
	
}
