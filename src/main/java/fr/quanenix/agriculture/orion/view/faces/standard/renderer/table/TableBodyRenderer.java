/*
 * Renders a table body as a TBODY element. encodeBegin runs the base begin step, opens the tag and
 * writes its attributes in a fixed sequence: client id, style class, role and title, then data
 * attributes. The data attributes carry the group-rows-by count and, when a RepeatComponent sits
 * anywhere in the body's subtree, that repeat's row count. encodeEnd only closes the TBODY, so the
 * children are encoded between the two calls.
 */
package fr.quanenix.agriculture.orion.view.faces.standard.renderer.table;

import fr.quanenix.agriculture.orion.view.faces.core.renderer.AbstractBaseRenderer;
import fr.quanenix.agriculture.orion.view.faces.core.renderer.Tags;
import fr.quanenix.agriculture.orion.view.faces.standard.component.data.RepeatComponent;
import fr.quanenix.agriculture.orion.view.faces.standard.component.table.TableBodyComponent;

import java.io.IOException;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;
import javax.faces.render.FacesRenderer;

import org.apache.commons.lang.StringUtils;

@FacesRenderer(componentFamily = "orion", rendererType = TableBodyRenderer.RENDERER_TYPE)
public class TableBodyRenderer extends AbstractBaseRenderer {

    public static final String RENDERER_TYPE = "orion.renderer.xhtml.TableBody";

	@Override
	public void encodeBegin(FacesContext context, UIComponent component)
            throws IOException {
	        super.encodeBegin(context, component);
	        ResponseWriter writer = context.getResponseWriter();
	        writer.startElement(Tags.Xhtml.TBODY.toString(), component);
	        // Attributes must follow startElement directly, while the start tag is still open; the
	        // writer cannot attach them once child content has been written.
	        encodeAttributes(context, writer, component);
	    }

	    /**
	     * The call order fixes the attribute order in the output. Every helper casts to
	     * TableBodyComponent, so the component must be one.
	     */
	    protected void encodeAttributes(FacesContext context,
             ResponseWriter writer, UIComponent component)
		    throws IOException {
			renderClientIdAttribute(writer, component);
			encodeStyleAttributes(context, writer, component);
			encodeHtmlAttributes(context, writer, component);
			encodeInternalAttributes(context, writer, component);
	    }

	    protected void encodeStyleAttributes(FacesContext context,
             ResponseWriter writer, UIComponent component)
		    throws IOException {
			TableBodyComponent tableBodyComponent = (TableBodyComponent) component;
			String styleClass = tableBodyComponent.getStyleClass();
			// A null or whitespace-only style class writes no class attribute at all, rather than
			// an empty one.
			if (StringUtils.isNotBlank(styleClass)) {
				writer.writeAttribute(Tags.Attributes.CLASS.toString(), styleClass, null);
			}
	    }

	    protected void encodeHtmlAttributes(FacesContext context,
	                                          ResponseWriter writer, UIComponent component)
			    throws IOException {
			TableBodyComponent tableBodyComponent = (TableBodyComponent) component;
			
			// The rowgroup role is written on every body, whatever the component's settings.
			writer.writeAttribute(Tags.Attributes.ROLE.toString(),"rowgroup",null);
			
			String title = tableBodyComponent.getTitle();
			if (StringUtils.isNotBlank(title)) {
				writer.writeAttribute(Tags.Attributes.TITLE.toString(), title, null);
			}
	    }

	    protected void encodeInternalAttributes(FacesContext context,
	                                          ResponseWriter writer, UIComponent component) throws IOException {
			TableBodyComponent tableBodyComponent = (TableBodyComponent) component;
			
			// Group-rows-by is always written as its decimal text, for example 3 becomes "3", with
			// no null or zero check.
			Integer groupRowsBy = tableBodyComponent.getGroupRowsBy();
			writer.writeAttribute(TableRenderer.Attributes.GROUP_ROWS_BY.toString(), groupRowsBy.toString(), null);
			
			// The search starts at the body itself and goes depth first, so the first repeat in
			// child order wins. When none is found, no data-size attribute is written.
			RepeatComponent repeatComponent = findRepeatComponent(tableBodyComponent);
			if ( repeatComponent != null ) {
				// The value comes from the repeat's rows setting, not from counting rendered rows.
				Integer size = repeatComponent.getRows();
				writer.writeAttribute(TableRenderer.Attributes.DATA_SIZE.toString(), size.toString(), null);
			}
	    }

	    @Override
	    public void encodeEnd(FacesContext context, UIComponent component)
			    throws IOException {
	    	ResponseWriter writer = context.getResponseWriter();
	        writer.endElement(Tags.Xhtml.TBODY.toString());
	    }

	    // Depth-first search for the first RepeatComponent in the subtree.
	    private RepeatComponent findRepeatComponent(UIComponent uiComponent) {
	    	
	    	// A null node ends that branch of the search without a result.
	    	if ( uiComponent == null )
	    		return null;
	    	else if ( uiComponent instanceof RepeatComponent )
	    		return (RepeatComponent) uiComponent;
	    	else  {
		    	// Children are tried in order, and the first non-null result stops the loop. For
		    	// body > row A > cell > repeat X plus row B > repeat Y, X is returned because row
		    	// A is searched to the bottom before row B.
		    	if ( uiComponent.getChildCount() > 0 ) {
		    		for ( UIComponent child: uiComponent.getChildren() ) {
		    			RepeatComponent rc = findRepeatComponent(child);
		    			if ( rc != null )
		    				return rc;
		    		}
		    	}
	    	}
	    	
	    	return null;
	    }
	
}
