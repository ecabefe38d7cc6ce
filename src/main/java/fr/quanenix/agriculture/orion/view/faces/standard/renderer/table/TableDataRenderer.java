/*
 * Renders a table cell as a TD element with role gridcell. encodeBegin runs the base begin step,
 * opens the TD and writes the client id and class, then role, title, headers, rowspan and colspan.
 * The role is written on every cell; each of the others only when it is set. encodeEnd closes the
 * TD, leaving the cell content to be encoded between the two calls.
 */
package fr.quanenix.agriculture.orion.view.faces.standard.renderer.table;

import fr.quanenix.agriculture.orion.view.faces.core.renderer.AbstractBaseRenderer;
import fr.quanenix.agriculture.orion.view.faces.core.renderer.Tags;
import fr.quanenix.agriculture.orion.view.faces.standard.component.table.TableDataComponent;

import java.io.IOException;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;
import javax.faces.render.FacesRenderer;

import org.apache.commons.lang.StringUtils;

@FacesRenderer(componentFamily = "orion", rendererType = TableDataRenderer.RENDERER_TYPE)
public class TableDataRenderer extends AbstractBaseRenderer {

    public static final String RENDERER_TYPE = "orion.renderer.xhtml.TableData";

	@Override
	public void encodeBegin(FacesContext context, UIComponent component)
                                                    throws IOException {
	        super.encodeBegin(context, component);
	        ResponseWriter writer = context.getResponseWriter();
	        writer.startElement(Tags.Xhtml.TD.toString(), component);
	        // Must run before any cell content is written, because the writer only accepts
	        // attributes while the TD start tag is open.
	        encodeAttributes(context, writer, component);
	    }

	    /**
	     * The call order gives the output order: id, class, then the HTML attributes. Both helpers
	     * cast to TableDataComponent.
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
			TableDataComponent tableDataComponent = (TableDataComponent) component;
			String styleClass = tableDataComponent.getStyleClass();
			// A blank or null class produces no class attribute.
			if (StringUtils.isNotBlank(styleClass)) {
				writer.writeAttribute(Tags.Attributes.CLASS.toString(), styleClass, null);
			}
	    }

	    protected void encodeHtmlAttributes(FacesContext context,
	                                          ResponseWriter writer, UIComponent component)
	                                              throws IOException {
			TableDataComponent tableDataComponent = (TableDataComponent) component;
			
			writer.writeAttribute(Tags.Attributes.ROLE.toString(),"gridcell",null);
			
			String title = tableDataComponent.getTitle();
			if (StringUtils.isNotBlank(title)) {
				writer.writeAttribute(Tags.Attributes.TITLE.toString(), title, null);
			}

			String headers = tableDataComponent.getHeaders();
			// The headers text is passed through unchanged. HTML reads it as a space-separated
			// list of header cell ids, for example "h1 h2".
			if (StringUtils.isNotBlank(headers)) {
				writer.writeAttribute(TableRenderer.Attributes.HEADERS.toString(), headers, null);
			}
			
			Integer rowspan = tableDataComponent.getRowspan();
			// Only null is skipped, so a rowspan of 0 is still written. The Integer is handed to
			// the writer as an object, which turns it into text, for example 2 gives rowspan="2".
			if ( rowspan != null) {
				writer.writeAttribute(TableRenderer.Attributes.ROWSPAN.toString(), rowspan, null);
			}
			
			Integer colspan = tableDataComponent.getColspan();
			// Colspan follows the same rule as rowspan: written for any non-null value, including
			// zero.
			if ( colspan != null) {
				writer.writeAttribute(TableRenderer.Attributes.COLSPAN.toString(), colspan, null);
			}
	    }

	    @Override
	    public void encodeEnd(FacesContext context, UIComponent component)
	                                        throws IOException {
	    	ResponseWriter writer = context.getResponseWriter();
	        writer.endElement(Tags.Xhtml.TD.toString());
	    }
	
}
