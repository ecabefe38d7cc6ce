/*
 * Renders a form the same way as FormRenderer and adds one internal attribute. It overrides the
 * encodeInternalAttributes hook, which FormRenderer calls after the style and HTML attributes
 * while the div start tag is still open, so the slaveForm orion role lands on the form div.
 */
package fr.quanenix.agriculture.orion.view.faces.standard.renderer.form;

import fr.quanenix.agriculture.orion.view.faces.core.renderer.Tags;

import java.io.IOException;

import javax.faces.application.ResourceDependencies;
import javax.faces.application.ResourceDependency;
import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;
import javax.faces.render.FacesRenderer;

/**
 * Slave Form render.
 * 
 */
@FacesRenderer(componentFamily = "orion", rendererType = SlaveFormRenderer.RENDERER_TYPE)
@ResourceDependencies( {
	// The bootstrap transition and modal scripts go to the body, with their extension resolved
	// from themeService.scriptExt.
	@ResourceDependency(library = "bootstrap", name = "js/bootstrap-transition.#{themeService.scriptExt}", target = "body"),
	@ResourceDependency(library = "bootstrap", name = "js/bootstrap-modal.#{themeService.scriptExt}", target = "body")
})
public class SlaveFormRenderer extends FormRenderer {
    /** Renderer type: {@value}. */
    public static final String RENDERER_TYPE = "orion.renderer.xhtml.SlaveForm";

    /** Attribute for orion: {@value}. */
    private static final String ROLE_ORION = "slaveForm";	

    // The value is the fixed ROLE_ORION string, written under the attribute name that
    // Tags.Attributes.ROLE_ORION gives; it must be written before the div takes any content.
    @Override
    protected void encodeInternalAttributes(FacesContext context, ResponseWriter writer,
    	    UIComponent component)
    	    throws IOException {
    	writer.writeAttribute(Tags.Attributes.ROLE_ORION.toString(),
    	        ROLE_ORION, null);
    }	    
}
