/*
 * Renders a page-loader placeholder as a single empty div. Only encodeEnd is overridden: it writes
 * the div with role "page-loader", the component's style class, and its delay time as a data
 * attribute. The class-level resource dependencies load the spin and orion-loader scripts at the
 * end of the body and the theme's loader stylesheet in the head. Their library and file names are
 * resolved through themeService expressions.
 */
package fr.quanenix.agriculture.orion.view.faces.standard.renderer;

import fr.quanenix.agriculture.orion.view.faces.core.renderer.AbstractBaseRenderer;
import fr.quanenix.agriculture.orion.view.faces.core.renderer.Tags;
import fr.quanenix.agriculture.orion.view.faces.standard.component.PageLoaderComponent;

import java.io.IOException;

import javax.faces.application.ResourceDependencies;
import javax.faces.application.ResourceDependency;
import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;
import javax.faces.render.FacesRenderer;

@ResourceDependencies({
        @ResourceDependency(library = "js", name = "spin.#{themeService.scriptExt}", target = "body"),
        @ResourceDependency(library = "js", name = "orion-loader.#{themeService.scriptExt}", target = "body"),
        @ResourceDependency(library = "#{themeService.name}", name = "#{themeService.stylesheetType}/orion-loader.#{themeService.stylesheetExt}", target = "head")})
@FacesRenderer(componentFamily = "orion", rendererType = "orion.renderer.xhtml.PageLoader")
public class PageLoaderRenderer extends AbstractBaseRenderer {

    // Custom HTML data attribute that carries the component's delay time into the markup.
    public static final String DELAY_TIME ="data-o-delaytime";

    @Override
    public void encodeEnd(FacesContext facesContext, UIComponent component) throws IOException {
        // The cast throws ClassCastException if this renderer is bound to a component other than
        // PageLoaderComponent.
        PageLoaderComponent pageLoaderComponent = (PageLoaderComponent) component;
        ResponseWriter responseWriter = facesContext.getResponseWriter();
        // The div is started with a null component argument, so the writer is not told which
        // component owns the element.
        responseWriter.startElement(Tags.Xhtml.DIV.toString(), null);
        responseWriter.writeAttribute(Tags.Attributes.ROLE.toString(),"page-loader", null);
        responseWriter.writeAttribute(Tags.Attributes.CLASS.toString(),pageLoaderComponent.getStyleClass(), null);
        responseWriter.writeAttribute(DELAY_TIME, pageLoaderComponent.getDelayTime(), null);
        responseWriter.endElement(Tags.Xhtml.DIV.toString());
    }

}
