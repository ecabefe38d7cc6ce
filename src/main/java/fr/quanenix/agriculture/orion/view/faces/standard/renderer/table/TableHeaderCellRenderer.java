/*
 * Renders a table header cell as a TH element with role columnheader. Its attributes come in three
 * groups, in order: class, then role, title and spans, then internal ones. The internal group
 * holds the component's own id and three data-o flags for sorting, moving and filtering. Unlike
 * the other table renderers, it writes the id from getId instead of calling
 * renderClientIdAttribute. encodeEnd closes the TH.
 */
package fr.quanenix.agriculture.orion.view.faces.standard.renderer.table;

import fr.quanenix.agriculture.orion.view.faces.core.renderer.AbstractBaseRenderer;
import fr.quanenix.agriculture.orion.view.faces.core.renderer.Tags;
import fr.quanenix.agriculture.orion.view.faces.standard.component.table.TableHeaderCellComponent;

import java.io.IOException;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;
import javax.faces.render.FacesRenderer;

import org.apache.commons.lang.StringUtils;

@FacesRenderer(componentFamily = "orion", rendererType = TableHeaderCellRenderer.RENDERER_TYPE)
public class TableHeaderCellRenderer extends AbstractBaseRenderer {

	 public static final String RENDERER_TYPE = "orion.renderer.xhtml.TableHeaderCell";
	
	/**
	 * Maps each header-cell flag to the data attribute name written on the TH.
	 */
	public enum Attributes {
		SORTABLE("data-o-sortable"), MOVEABLE("data-o-moveable"), FILTERABLE("data-o-filterable");
		
		private String stringRepresentation;
		
		private Attributes(String s) {
			this.stringRepresentation = s;
		}
		
		/**
		 * Delegates with null, which makes toString fall back to the constant name in lower case.
		 */
		private Attributes() {
			this(null);
		}
		
		/**
		 * With a representation set, that text is returned. Otherwise the constant name is
		 * lowercased, so a constant named X without text would render as "x".
		 */
		@Override
		public String toString() {
			if ( stringRepresentation != null )
				return stringRepresentation;
			else
				return super.toString().toLowerCase();
		}
	}
	
	
	@Override
	 public void encodeBegin(FacesContext context, UIComponent component)
	                                                    throws IOException {
		 super.encodeBegin(context, component);
	     ResponseWriter writer = context.getResponseWriter();
	     writer.startElement(Tags.Xhtml.TH.toString(), component);
	     // Written straight after startElement, while the TH start tag is still open.
	     encodeAttributes(context, writer, component);
	 }

	 protected void encodeAttributes(FacesContext context, ResponseWriter writer,
	                                      UIComponent component) throws IOException {
		 // This order puts class first, then role, title and spans, then id and the three flags.
		 encodeStyleAttributes(context, writer, component);
	     encodeHtmlAttributes(context, writer, component);
	     encodeInternalAttributes(context, writer, component);
	 }

	 protected void encodeStyleAttributes(FacesContext context,
	                                      ResponseWriter writer, UIComponent component) throws IOException {
		 TableHeaderCellComponent tableHeaderCellComponent = (TableHeaderCellComponent) component;
		 String styleClass = tableHeaderCellComponent.getStyleClass();
		 if (StringUtils.isNotBlank(styleClass)) {
			 // Skipped entirely for a null or blank class.
			 writer.writeAttribute(Tags.Attributes.CLASS.toString(), styleClass, null);
		}
	 }

	 protected void encodeHtmlAttributes(FacesContext context,
	                                       ResponseWriter writer, UIComponent component) throws IOException {
		TableHeaderCellComponent tableHeaderCellComponent = (TableHeaderCellComponent) component;
		
		// The columnheader role is written on every header cell.
		writer.writeAttribute(Tags.Attributes.ROLE.toString(),"columnheader",null);
	    
	    String title = tableHeaderCellComponent.getTitle();
	    if (StringUtils.isNotBlank(title)) {
	    	writer.writeAttribute(Tags.Attributes.TITLE.toString(), title, null);
	    }
	    
	    // Rowspan and colspan are each written as decimal text only when non-null, so a value of 0
	    // still appears.
	    Integer rowspan = tableHeaderCellComponent.getRowspan();
	    if ( rowspan != null )
	    	writer.writeAttribute(TableRenderer.Attributes.ROWSPAN.toString(), rowspan.toString(), null);
	    
	    Integer colspan = tableHeaderCellComponent.getColspan();
	    if ( colspan != null )
	    	writer.writeAttribute(TableRenderer.Attributes.COLSPAN.toString(), colspan.toString(), null);
		}
		 
		 
		 protected void encodeInternalAttributes(FacesContext context, ResponseWriter writer, UIComponent component) throws IOException {
			 TableHeaderCellComponent tableHeaderCellComponent = (TableHeaderCellComponent) component;
			 
			 // Uses the component's own id, not the full client id, so a cell with id col1 inside
			 // a naming container still gets id="col1" with no container prefix.
			 writer.writeAttribute(Tags.Attributes.ID.toString(),tableHeaderCellComponent.getId(), Tags.Attributes.ID.toString());

			 // Each flag is always written, as the text true or false, so every header cell
			 // carries all three data-o attributes.
			 Boolean isSortable = tableHeaderCellComponent.isSortable();
			 writer.writeAttribute(Attributes.SORTABLE.toString(),isSortable.toString(), null);
			 
			 Boolean isMoveable = tableHeaderCellComponent.isMoveable();
			 writer.writeAttribute(Attributes.MOVEABLE.toString(),isMoveable.toString(), null);
			 
			 Boolean isFilterable = tableHeaderCellComponent.isFilterable();
			 writer.writeAttribute(Attributes.FILTERABLE.toString(),isFilterable.toString(), null);
			 
		 }
		 
	    @Override
	    public void encodeEnd(FacesContext context, UIComponent component)
	                                              throws IOException {
	    	ResponseWriter writer = context.getResponseWriter();
	        // Closes the TH after its content has been encoded.
	        writer.endElement(Tags.Xhtml.TH.toString());
	    }
}
