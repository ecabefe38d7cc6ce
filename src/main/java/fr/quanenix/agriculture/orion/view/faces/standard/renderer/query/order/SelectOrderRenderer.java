package fr.quanenix.agriculture.orion.view.faces.standard.renderer.query.order;

import com.sun.faces.renderkit.html_basic.MenuRenderer;

import fr.quanenix.agriculture.orion.view.faces.core.renderer.Tags;
import fr.quanenix.agriculture.orion.view.faces.standard.component.query.order.SelectOrderComponent;

import java.io.IOException;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;
import javax.faces.render.FacesRenderer;

/**
 * The renderer type must match the one the SelectOrder component asks for. If it does not, JSF
 * cannot pair that component with this renderer.
 */
@FacesRenderer(componentFamily = "orion", rendererType = "orion.renderer.query.SelectOrder")
public class SelectOrderRenderer extends MenuRenderer {

	public static final String SELECT_ORDER_ROLE = "selectorder";
	
    /**
     * Opens the wrapping DIV, then lets the menu renderer generate its HTML code.
     *
     * @param context the FacesContext.
     * @param component the current component.
     * @throws IOException thrown if something's wrong with the response writer.
     */
    @Override
    public void encodeBegin(FacesContext context, UIComponent component) throws IOException {
        ResponseWriter rw = context.getResponseWriter();
        // The DIV is started before super.encodeBegin so the menu markup nests inside it.
        // encodeEnd closes the DIV only after super.encodeEnd, so the order of both calls matters.
        rw.startElement(Tags.Xhtml.DIV.toString(), component);
        rw.writeAttribute(Tags.Attributes.ROLE.toString(), SELECT_ORDER_ROLE, null);
        
        // This cast assumes the renderer only ever receives a SelectOrderComponent. Any other
        // component type fails here with a ClassCastException.
        rw.writeAttribute(Tags.Attributes.CLASS.toString(), getStyleClassAndSize((SelectOrderComponent)component), null);
        
        super.encodeBegin(context, component);
    }
    
    /**
     * This methods closes the DIV.
     *
     * @param context the FacesContext.
     * @param component the current component.
     * @throws IOException thrown if something's wrong with the response writer.
     */
    @Override
    public void encodeEnd(FacesContext context, UIComponent component) throws IOException {
        super.encodeEnd(context, component);
        
        ResponseWriter rw = context.getResponseWriter();
        rw.endElement(Tags.Xhtml.DIV.toString());
    }
    
    /**
     * Returns the style class with the size class.  If a size is set,
     * the size class is added unless it is already contained within
     * the style class.
     *
     * @param component the current tag
     * 
     * @return String
     */
    public String getStyleClassAndSize(SelectOrderComponent component) {
            String styleClass = component.getStyleClass();
            
            // ensure a null check
            if(styleClass == null) {
                    // Using an empty string lets the contains check and the concatenation below
                    // run without a separate null branch.
                    styleClass = "";
            }
                        
            // get the class name based on the size.
            String sizeStyle = component.getSizeStyle();

            // check for size
            if( component.getSize() != null && !styleClass.contains(sizeStyle)) {
                    // add size class
                    styleClass += " " + sizeStyle;
            }
            
            // Example: style class "wide" with size style "small" gives "wide small". A null style
            // class gives " small", leading space included. With no size set, the style class
            // comes back unchanged and may be empty.
            return styleClass;
    }
}
