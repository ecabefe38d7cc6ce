/*
 * Renders a tab strip as an HTML ul element: encodeBegin opens the list and writes the component's
 * role, client id and optional class, the children are written inside it, and encodeEnd closes the
 * list. When the rendered component is a StepsComponent but not a VStepsComponent, encodeEnd also
 * writes an hr after the list. The class annotation asks JSF to place the theme's tabs stylesheet
 * in the page head.
 */
package fr.quanenix.agriculture.orion.view.faces.standard.renderer.layout.tab;

import fr.quanenix.agriculture.orion.view.faces.core.renderer.AbstractBaseRenderer;
import fr.quanenix.agriculture.orion.view.faces.core.renderer.Tags;
import fr.quanenix.agriculture.orion.view.faces.standard.component.layout.LayoutComponent;
import fr.quanenix.agriculture.orion.view.faces.standard.component.layout.tab.TabsComponent;
import fr.quanenix.agriculture.orion.view.faces.standard.component.wizard.StepsComponent;
import fr.quanenix.agriculture.orion.view.faces.standard.component.wizard.VStepsComponent;

import java.io.IOException;

import javax.faces.application.ResourceDependencies;
import javax.faces.application.ResourceDependency;
import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;
import javax.faces.render.FacesRenderer;

import org.apache.commons.lang.StringUtils;

/***
 * Renderer de <code>Tabs</code>.
 * 
 */
@FacesRenderer(componentFamily = "orion", rendererType = "orion.renderer.xhtml.Tabs")
@ResourceDependencies({ 
    // The library and file name are EL expressions on themeService, so the theme name, stylesheet
    // folder type and file extension come from that bean; only the base name orion-tabs is fixed.
    @ResourceDependency(library = "#{themeService.name}", name = "#{themeService.stylesheetType}/orion-tabs.#{themeService.stylesheetExt}", target = "head")
})
public class TabsRenderer extends AbstractBaseRenderer {

    // With true, JSF calls this renderer's encodeChildren to output the list items instead of
    // encoding the children itself.
    @Override
    public boolean getRendersChildren() {
        return true;
    }

    @Override
    public void encodeBegin(FacesContext context, UIComponent component) throws IOException {
        super.encodeBegin(context, component);

        TabsComponent tabsComponent = (TabsComponent) component;

        ResponseWriter writer = context.getResponseWriter();
        // Passing the component ties the element to it for the writer; the role and other
        // attributes must be written now, before any child is output.
        writer.startElement(Tags.Xhtml.UL.toString(), component);

        // Rôle HTML par défaut
        writer.writeAttribute(Tags.Attributes.ROLE.toString(), tabsComponent.getRole(), null);
        
        // Rendu des autres attributs
        encodeAttributes(context, writer, component);
    }

    /**
     * Rendu des attributs du tag {@code <ul>}.
     * 
     * @param context
     *            Contexte JSF
     * @param writer
     *            Writer
     * @param component
     *            JSFComponent
     * @throws IOException
     *             Exception
     */
    protected void encodeAttributes(FacesContext context, ResponseWriter writer, UIComponent component)
        throws IOException {
        renderClientIdAttribute(writer, component);
        encodeStyleAttributes(context, writer, component);
    }

    /**
     * Rendu des attributs de style du tag {@code <ul>}.
     * 
     * @param context
     *            Contexte JSF
     * @param writer
     *            Writer
     * @param component
     *            JSFComponent
     * @throws IOException
     *             Exception
     */
    protected void encodeStyleAttributes(FacesContext context, ResponseWriter writer, UIComponent component)
        throws IOException {

    	// The component must implement LayoutComponent, or this cast throws ClassCastException.
    	LayoutComponent layoutComponentInterface = (LayoutComponent) component;
        String styleClass = layoutComponentInterface.getStyleClass();
        // A null, empty or whitespace-only style class writes no class attribute.
        if (StringUtils.isNotBlank(styleClass)) {
            writer.writeAttribute(Tags.Attributes.CLASS.toString(), styleClass, null);
        }
    }

    @Override
    public void encodeEnd(FacesContext context, UIComponent component) throws IOException {
        ResponseWriter writer = context.getResponseWriter();
        // Closes the ul first so that any hr written below lands after the list, not inside it.
        writer.endElement(Tags.Xhtml.UL.toString());
        
        // Trait horizontal séparant les étapes horizontales du contenu
        if (component instanceof StepsComponent && !(component instanceof VStepsComponent)) {
            // Example: a StepsComponent that is not a VStepsComponent gets an empty hr right after
            // the closing ul; a VStepsComponent or a plain TabsComponent gets nothing. The hr is
            // given a null component because it belongs to no component.
            writer.startElement(Tags.Xhtml.HR.toString(), null);
            writer.endElement(Tags.Xhtml.HR.toString());
        }
        
        // The base end-of-rendering work runs only after the ul and any hr are written, so
        // anything it emits follows both in the output.
        super.encodeEnd(context, component);

    }

}
