/*
 * Writes a fieldset element for a component. encodeBegin opens it and writes the class, client id
 * and folded-state attributes. encodeChildren writes the legend first, then wraps every child that
 * is not a legend in a div with the fieldset-body role. encodeEnd closes the fieldset, so the
 * three calls must run in that order for the elements to nest; getRendersChildren returning true
 * lets the framework drive encodeChildren.
 */
package fr.quanenix.agriculture.orion.view.faces.standard.renderer.form;

import fr.quanenix.agriculture.orion.view.faces.core.renderer.AbstractBaseRenderer;
import fr.quanenix.agriculture.orion.view.faces.core.renderer.Tags;
import fr.quanenix.agriculture.orion.view.faces.standard.component.form.FieldsetComponent;
import fr.quanenix.agriculture.orion.view.faces.standard.component.form.LegendComponent;

import java.io.IOException;

import javax.faces.application.ResourceDependencies;
import javax.faces.application.ResourceDependency;
import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;
import javax.faces.render.FacesRenderer;

/**
 * Name: FieldsetRenderer. Description: Renderer for the fieldset tag.
 * 
 */
@FacesRenderer(componentFamily = "orion", rendererType = "orion.renderer.xhtml.Fieldset")
@ResourceDependencies( {
	// Names are EL expressions resolved from the themeService bean at render time, and the last
	// script also uses lang; stylesheets go to the head target and scripts to the body target.
	@ResourceDependency(library = "#{themeService.name}", name = "#{themeService.stylesheetType}/orion-form.#{themeService.stylesheetExt}", target = "head"),
	@ResourceDependency(library = "#{themeService.name}", name = "#{themeService.stylesheetType}/orion-popover.#{themeService.stylesheetExt}", target = "head"),
	@ResourceDependency(library = "bootstrap", name = "js/bootstrap-tooltip.#{themeService.scriptExt}", target = "body"),
	@ResourceDependency(library = "bootstrap", name = "js/bootstrap-popover.#{themeService.scriptExt}", target = "body"),
	@ResourceDependency(library = "js", name = "orion-popover.#{themeService.scriptExt}", target = "body"),
	@ResourceDependency(library = "js", name = "orion-form.#{themeService.scriptExt}", target = "body"),
	@ResourceDependency(library = "js", name = "orion-form_#{lang}.#{themeService.scriptExt}", target = "body")
})
public class FieldsetRenderer extends AbstractBaseRenderer {
    /** Attribut for fieldset body role: {@value}. */
    private static final String FIELDSET_BODY_ROLE = "fieldset-body";

    /** Attribut for fieldset folded metadata: {@value}. */
    private static final String FIELDSET_FOLDED_METADATA = "data-o-folded";

    /**
     * {@inheritDoc}
     */
    @Override
    public void encodeBegin(FacesContext facesContext, UIComponent component)
	    throws IOException {
        // The fieldset start tag must be open before encodeAttributes writes into it; the
        // superclass call comes last, so anything it writes lands inside the fieldset.
        ResponseWriter responseWriter = facesContext.getResponseWriter();
        responseWriter.startElement(Tags.Xhtml.FIELDSET.toString(), component);
        encodeAttributes(facesContext, component);
        super.encodeBegin(facesContext, component);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void encodeChildren(FacesContext facesContext, UIComponent component)
	    throws IOException {
        // A null context or component fails here with a descriptive message instead of inside the
        // writer calls below.
        if ((facesContext == null) || (component == null)) {
            throw new NullPointerException(
        	    "Context and Component must not be null when "
        		    + "rendering a fieldset");
        }
        ResponseWriter responseWriter = facesContext.getResponseWriter();
        // The legend is written before the body div, so it comes first inside the fieldset, where
        // the HTML legend element belongs.
        encodeLegend(facesContext, component);
        responseWriter.startElement(Tags.Xhtml.DIV.toString(), component);
        responseWriter
        .writeAttribute(Tags.Attributes.ROLE.toString(), FIELDSET_BODY_ROLE, null);
        // LegendComponent children are skipped because the legend is written only through
        // encodeLegend; without this check a legend child would also appear inside the body div.
        for (UIComponent kid : component.getChildren()) {
            if (!(kid instanceof LegendComponent)) {
                kid.encodeAll(facesContext);
            }
        }
        responseWriter.endElement(Tags.Xhtml.DIV.toString());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean getRendersChildren() {
        // True makes the framework call encodeChildren above rather than encoding each child
        // itself.
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void encodeEnd(FacesContext facesContext, UIComponent component)
	    throws IOException {
        // The superclass end runs before the fieldset is closed, mirroring encodeBegin, so both
        // superclass calls write inside the element.
        super.encodeEnd(facesContext, component);
        ResponseWriter responseWriter = facesContext.getResponseWriter();
        responseWriter.endElement(Tags.Xhtml.FIELDSET.toString());
    }

    /**
     * Encodes the legend of the fieldset.
     * 
     * @param facesContext
     *            The faces context.
     * @param component
     *            The component to render.
     * @throws IOException
     *             in case of I/O error when writing into response.
     */
    protected void encodeLegend(FacesContext facesContext, UIComponent component)
	    throws IOException {
        // A component that is not a FieldsetComponent gets no legend, and a null legend is skipped
        // without output.
        if (component instanceof FieldsetComponent) {
            LegendComponent legendComponent = ((FieldsetComponent) component)
        	    .getLegendComponent();
            if (legendComponent != null) {
        	legendComponent.encodeAll(facesContext);
            }
        }
    }

    /**
     * Encodes attributes on the &lt;fieldset&gt; tag.
     * 
     * @param facesContext
     *            The faces context.
     * @param component
     *            The component to render.
     * @throws IOException
     *             in case of I/O error when writing into response.
     */
    protected void encodeAttributes(FacesContext facesContext,
	    UIComponent component) throws IOException {
        ResponseWriter responseWriter = facesContext.getResponseWriter();

        // The style class is read from the generic attribute map and must be a String; when it is
        // absent, no class attribute is written.
        String styleClass = (String) component.getAttributes().get(
        	Tags.Attributes.STYLE_CLASS.toString());
        if (styleClass != null) {
            responseWriter.writeAttribute(Tags.Attributes.CLASS.toString(),
        	    styleClass, null);
        }

        // The id attribute is always written, using the full client id.
        responseWriter.writeAttribute(Tags.Attributes.ID.toString(),
        	component.getClientId(), null);

        // Only a FieldsetComponent gets the folded flag, written from isFolded as the text "true"
        // or "false"; a folded fieldset, for example, carries data-o-folded="true".
        if (component instanceof FieldsetComponent) {
            FieldsetComponent fieldsetComponent = (FieldsetComponent) component;
            responseWriter.writeAttribute(
        	    FIELDSET_FOLDED_METADATA,
        	    String.valueOf(fieldsetComponent.isFolded()),
        	    null);
        }
    }
}
