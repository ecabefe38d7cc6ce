package fr.quanenix.agriculture.orion.view.faces.standard.renderer.query.order;

import com.sun.faces.renderkit.html_basic.RadioRenderer;

import fr.quanenix.agriculture.orion.view.faces.core.renderer.Tags;
import fr.quanenix.agriculture.orion.view.faces.standard.component.query.order.SelectOrderTypeComponent;

import java.io.IOException;

import javax.faces.application.ResourceDependencies;
import javax.faces.application.ResourceDependency;
import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;
import javax.faces.render.FacesRenderer;

@FacesRenderer(componentFamily = "orion", rendererType = "orion.renderer.query.SelectOrderType")
@ResourceDependencies({
    // The library, folder and file extension are EL expressions resolved on themeService, so the
    // stylesheet loaded into the head follows the current theme.
    @ResourceDependency(library="#{themeService.name}", name="#{themeService.stylesheetType}/orion-query.#{themeService.stylesheetExt}", target="head")
})
public class SelectOrderTypeRenderer extends RadioRenderer {

        // This class always comes first in the class attribute, and any component style class is
        // appended after it.
        public final String DEFAULT_DISPOSITION = "inline-block";

	public final String ORDER_TYPE_ROLE = "ordertype";
	
    /**
     * Opens the wrapping DIV, then lets the radio renderer generate its HTML code.
     *
     * @param context the FacesContext.
     * @param component the current component.
     * @throws IOException thrown if something's wrong with the response writer.
     */
    @Override
    public void encodeBegin(FacesContext context, UIComponent component) throws IOException {
        ResponseWriter rw = context.getResponseWriter();
        // The DIV wraps the radio markup, so it must be opened before super.encodeBegin and closed
        // after super.encodeEnd.
        rw.startElement(Tags.Xhtml.DIV.toString(), component);
        rw.writeAttribute(Tags.Attributes.ROLE.toString(), ORDER_TYPE_ROLE, null);
        
        encodeStyleAttribute(rw, component);
        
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
    
    public void encodeStyleAttribute(ResponseWriter rw, UIComponent component) throws IOException {
    	String styleClass = DEFAULT_DISPOSITION;

    	// Example: style class "compact" gives class="inline-block compact", and a null style
    	// class gives "inline-block". The cast expects a SelectOrderTypeComponent.
    	String componentStyleClass = ((SelectOrderTypeComponent)component).getStyleClass();
    	if (componentStyleClass != null) {
    		styleClass += " " + componentStyleClass;
    	}
 
    	rw.writeAttribute(Tags.Attributes.CLASS.toString(), styleClass, null);
    }

}
