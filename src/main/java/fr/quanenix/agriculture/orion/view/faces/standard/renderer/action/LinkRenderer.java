/*
 * Renders links with AbstractActionRenderer's command-component wrapping, but suppresses all child
 * output. encodeChildren is overridden with an empty body, and getRendersChildren still returns
 * true, so JSF calls that empty method instead of encoding the children itself. The declared
 * resources match the other action renderers: form and popover stylesheets, bootstrap tooltip and
 * popover scripts, and the orion form scripts.
 */
package fr.quanenix.agriculture.orion.view.faces.standard.renderer.action;

import java.io.IOException;

import javax.faces.application.ResourceDependencies;
import javax.faces.application.ResourceDependency;
import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.render.FacesRenderer;

@FacesRenderer(componentFamily = "orion", rendererType = "orion.renderer.xhtml.Link")
@ResourceDependencies({
        @ResourceDependency(library = "#{themeService.name}", name = "#{themeService.stylesheetType}/orion-form.#{themeService.stylesheetExt}", target = "head"),
        @ResourceDependency(library = "#{themeService.name}", name = "#{themeService.stylesheetType}/orion-popover.#{themeService.stylesheetExt}", target = "head"),
        @ResourceDependency(library = "bootstrap", name = "js/bootstrap-tooltip.#{themeService.scriptExt}", target = "body"),
        @ResourceDependency(library = "bootstrap", name = "js/bootstrap-popover.#{themeService.scriptExt}", target = "body"),
        @ResourceDependency(library = "js", name = "orion-popover.#{themeService.scriptExt}", target = "body"),
        @ResourceDependency(library = "js", name = "orion-form.#{themeService.scriptExt}", target = "body"),
        @ResourceDependency(library = "js", name = "orion-form_#{lang}.#{themeService.scriptExt}", target = "body"),
})
public class LinkRenderer extends AbstractActionRenderer {

    // Writing nothing here means child components nested in a link never reach the response, even
    // when they are rendered.
    @Override
    public void encodeChildren(FacesContext facesContext, UIComponent uiComponent) throws IOException {
        // The children of the link are not rendered
    }

    // Returning false would let JSF encode the children itself, bypassing the empty encodeChildren
    // above.
    @Override
    public boolean getRendersChildren() {
        // Overriding getRendersChildren method, it is necessary to call renderChildren explicitly
        return true;
    }
}
