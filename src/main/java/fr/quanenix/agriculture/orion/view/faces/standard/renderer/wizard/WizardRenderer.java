/*
 * Registers a deprecated wizard renderer that inherits all its markup from the form renderer,
 * adding only the same wizard stylesheet in the head and wizard script in the body that the panels
 * renderer declares.
 */
package fr.quanenix.agriculture.orion.view.faces.standard.renderer.wizard;

import fr.quanenix.agriculture.orion.view.faces.standard.renderer.form.FormRenderer;

import javax.faces.application.ResourceDependencies;
import javax.faces.application.ResourceDependency;
import javax.faces.render.FacesRenderer;

@FacesRenderer(componentFamily = "orion", rendererType = WizardRenderer.RENDERER_TYPE)
@ResourceDependencies(
{
    @ResourceDependency(library = "#{themeService.name}", name = "#{themeService.stylesheetType}/orion-wizard.#{themeService.stylesheetExt}", target = "head"),
    @ResourceDependency(library = "js", name = "orion-wizard.#{themeService.scriptExt}", target = "body")
})
@Deprecated
public class WizardRenderer
    extends FormRenderer
{
    public static final String RENDERER_TYPE = "orion.renderer.xhtml.Wizard";
}
