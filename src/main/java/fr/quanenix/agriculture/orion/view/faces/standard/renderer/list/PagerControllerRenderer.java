package fr.quanenix.agriculture.orion.view.faces.standard.renderer.list;

import fr.quanenix.agriculture.orion.view.faces.core.renderer.AbstractBaseRenderer;
import fr.quanenix.agriculture.orion.view.faces.core.renderer.Tags;
import fr.quanenix.agriculture.orion.view.faces.standard.component.list.PagerControllerComponent;

import java.io.IOException;

import javax.faces.application.ResourceDependencies;
import javax.faces.application.ResourceDependency;
import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;
import javax.faces.render.FacesRenderer;

import org.apache.commons.lang.StringUtils;

/**
 * Renderer de <code>PagerControllerComponent</code>
 * </p>
 * Affiche le contrôle permettant de naviguer entre les pages.
 * 
 * 
 */
@FacesRenderer(componentFamily = "orion", rendererType = "orion.renderer.xhtml.PagerController")
@ResourceDependencies({ 
	// The dropdown script and the pager stylesheet are the same as those of
	// RowsPerPageControllerRenderer.
	@ResourceDependency(library = "bootstrap", name = "js/bootstrap-dropdown.#{themeService.scriptExt}", target = "body"),
	@ResourceDependency(library = "#{themeService.name}", name = "#{themeService.stylesheetType}/orion-pager.#{themeService.stylesheetExt}")
})
public class PagerControllerRenderer extends AbstractBaseRenderer {
	// Written as the role attribute of the pager div. It is public so other code can refer to the
	// same value.
	public static final String ROLE = "pager";

    // getRendersChildren is not overridden, so the children are encoded outside this renderer,
    // between the div opened here and its close in encodeEnd.
    @Override
    public void encodeBegin(FacesContext context, UIComponent component) throws IOException {
        super.encodeBegin(context, component);

        ResponseWriter writer = context.getResponseWriter();

        // Rendu tag "div"
        writer.startElement(Tags.Xhtml.DIV.toString(), component);

        // Rendu des autres attributs
        encodeAttributes(context, writer, component);
    }

    /**
     * Rendu de tous les attributs de l'élément.
     * 
     * @param context
     *            Contexte JSF
     * @param writer
     *            Writer
     * @param component
     *            JSFComponent
     * @throws IOException
     *             exception
     */
    protected void encodeAttributes(FacesContext context, ResponseWriter writer, UIComponent component)
        throws IOException {

        // Order on the div: class, then role. No client id attribute is written for this element.
        encodeStyleAttributes(context, writer, component);
        encodeHtmlAttributes(context, writer, component);
    }

    /**
     * Rendu de tous les attributs liés au style.
     * 
     * @param context
     *            Contexte JSF
     * @param writer
     *            Writer
     * @param component
     *            JSFComponent
     * @throws IOException
     *             exception
     */
    protected void encodeStyleAttributes(FacesContext context, ResponseWriter writer, UIComponent component)
        throws IOException {

    	PagerControllerComponent pagerControllerComponent = (PagerControllerComponent) component;
        String styleClass = pagerControllerComponent.getStyleClass();
        if (StringUtils.isNotBlank(styleClass)) {
            // Passing "class" as the property name links the attribute to the component's
            // styleClass property. A blank class writes nothing.
            writer.writeAttribute(Tags.Attributes.CLASS.toString(), styleClass, Tags.Attributes.CLASS.toString());
        }
    }
    
    /**
     * Rendu des attributs HTML.
     * 
     * @param context
     *            Contexte JSF
     * @param writer
     *            Writer
     * @param component
     *            JSFComponent
     * @throws IOException
     *             exception
     */
    protected void encodeHtmlAttributes(FacesContext context, ResponseWriter writer, UIComponent component)
        throws IOException {

        // Rôle HTML
        writer.writeAttribute(Tags.Attributes.ROLE.toString(), ROLE, Tags.Attributes.ROLE.toString());

    }

    @Override
    public void encodeEnd(FacesContext context, UIComponent component) throws IOException {
        ResponseWriter writer = context.getResponseWriter();
        // Closes the div opened in encodeBegin.
        writer.endElement(Tags.Xhtml.DIV.toString());
        
    }

}
