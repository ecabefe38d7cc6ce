/*
 * Registers the wizard panels renderer under its own type; all markup comes from the inherited
 * layout renderer, and this class only adds the wizard stylesheet to the page head and the wizard
 * script to the body.
 */
package fr.quanenix.agriculture.orion.view.faces.standard.renderer.wizard;

import fr.quanenix.agriculture.orion.view.faces.standard.renderer.layout.LayoutRenderer;

import javax.faces.application.ResourceDependencies;
import javax.faces.application.ResourceDependency;
import javax.faces.render.FacesRenderer;

@FacesRenderer(componentFamily = "orion", rendererType = WizardPanelsRenderer.RENDERER_TYPE)
@ResourceDependencies(
{
    @ResourceDependency(library = "#{themeService.name}", name = "#{themeService.stylesheetType}/orion-wizard.#{themeService.stylesheetExt}", target = "head"),
    @ResourceDependency(library = "js", name = "orion-wizard.#{themeService.scriptExt}", target = "body")
})
public class WizardPanelsRenderer
    extends LayoutRenderer
{
    public static final String RENDERER_TYPE = "orion.renderer.xhtml.WizardPanels";
}
