package fr.quanenix.agriculture.orion.view.faces.standard.renderer.form;

import fr.quanenix.agriculture.orion.view.faces.core.AbstractBaseComponent;
import fr.quanenix.agriculture.orion.view.faces.core.renderer.AbstractBaseRenderer;
import fr.quanenix.agriculture.orion.view.faces.core.renderer.Tags;
import fr.quanenix.agriculture.orion.view.faces.standard.component.form.LegendComponent;
import fr.quanenix.agriculture.orion.view.faces.standard.component.icon.IconComponent;

import java.io.IOException;

import javax.faces.application.ResourceDependencies;
import javax.faces.application.ResourceDependency;
import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;
import javax.faces.render.FacesRenderer;

/**
 * Name: LegendRenderer. Description: For the legend tag.
 */
@FacesRenderer(componentFamily = "orion", rendererType = "orion.renderer.xhtml.Legend")
@ResourceDependencies( {
	@ResourceDependency(library = "#{themeService.name}", name = "#{themeService.stylesheetType}/orion-form.#{themeService.stylesheetExt}", target = "head"),
	@ResourceDependency(library = "#{themeService.name}", name = "#{themeService.stylesheetType}/orion-popover.#{themeService.stylesheetExt}", target = "head"),
	@ResourceDependency(library = "bootstrap", name = "js/bootstrap-tooltip.#{themeService.scriptExt}", target = "body"),
	@ResourceDependency(library = "bootstrap", name = "js/bootstrap-popover.#{themeService.scriptExt}", target = "body"),
	@ResourceDependency(library = "js", name = "orion-popover.#{themeService.scriptExt}", target = "body"),
	@ResourceDependency(library = "js", name = "orion-form.#{themeService.scriptExt}", target = "body"),
	@ResourceDependency(library = "js", name = "orion-form_#{lang}.#{themeService.scriptExt}", target = "body") 
})
public class LegendRenderer extends AbstractBaseRenderer {
    /** Icon role: {@value}. */
    private static final String ICON_ROLE = "legend-icon";

    /**
     * {@inheritDoc}
     */
    @Override
    public void encodeBegin(FacesContext facesContext, UIComponent component)
	    throws IOException {
        // Opens the legend, then the inner text span. encodeEnd closes the text span, then the
        // optional icon span, then the legend, so the nesting must stay in step with this order.
        ResponseWriter responseWriter = facesContext.getResponseWriter();
        encodeLegendTag(responseWriter, component);
        encodeInnerSpan(responseWriter, component);
        // Runs after both start tags, so anything the superclass writes goes inside the text span.
        super.encodeBegin(facesContext, component);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void encodeEnd(FacesContext facesContext, UIComponent component)
	    throws IOException {
        // Runs before the text span is closed, keeping its output inside that span.
        super.encodeEnd(facesContext, component);
        ResponseWriter responseWriter = facesContext.getResponseWriter();
        /* Closes the inner text span */
        responseWriter.endElement(Tags.Xhtml.SPAN.toString());

        // The icon span is written only for a LegendComponent. Other components get just the text
        // span inside the legend.
        if (component instanceof LegendComponent) {
            /* <span> element for the icon */
            responseWriter.startElement(Tags.Xhtml.SPAN.toString(), component);

            /* <span> CSS class */
            Object iconAlignment = component.getAttributes().get(
            	LegendComponent.PropertyKeys.ICON_ROW_ALIGNMENT.toString());

            /* <span> CSS class rendering */
            responseWriter.writeAttribute(Tags.Attributes.CLASS.toString(),
        	    iconAlignment, null);

            /* <span> ROLE */
            responseWriter.writeAttribute(Tags.Attributes.ROLE.toString(),
        	    ICON_ROLE, null);

            /* Icon */
            IconComponent toggleIcon = (IconComponent) ((LegendComponent) component)
        	    .getFacet(new StringBuilder(String.valueOf(component.getId()))
        	    .append("-toggle-icon").toString());
            // The facet named after the id plus "-toggle-icon" must exist and be an IconComponent.
            // An id "main" gives "main-toggle-icon". A missing facet makes this call fail.
            toggleIcon.encodeAll(facesContext);

            /* Closes the icon span */
            responseWriter.endElement(Tags.Xhtml.SPAN.toString());
        }

        /* Closes the legend tag */
        responseWriter.endElement(Tags.Xhtml.LEGEND.toString());
    }

    /**
     * Encodes the legend tag.
     * 
     * @param responseWriter
     *            The legend tag will be placed on it.
     * @param component
     *            The component linked to the tag.
     * @throws IOException
     *             Throws when we cannot write into the response.
     */
    protected void encodeLegendTag(ResponseWriter responseWriter,
	    UIComponent component) throws IOException {
        // The class and id are written unconditionally, with the styleClass attribute value as
        // found.
        responseWriter.startElement(Tags.Xhtml.LEGEND.toString(), component);

        /* <legend> CSS class */
        Object cssClass = component.getAttributes().get(
        	Tags.Attributes.STYLE_CLASS.toString());

        /* <legend> CSS class rendering */
        responseWriter.writeAttribute(Tags.Attributes.CLASS.toString(),
        	cssClass, null);

        /* <legend> ID */
        responseWriter.writeAttribute(Tags.Attributes.ID.toString(),
        	component.getClientId(), null);

    }

    /**
     * Encodes the inner span tag. This is the container of the legend text.
     * 
     * @param responseWriter
     *            The current response writer.
     * @param component
     *            The component to render.
     * @throws IOException
     *             in case of I/O error when writing into response.
     */
    protected void encodeInnerSpan(ResponseWriter responseWriter,
	    UIComponent component) throws IOException {
        // This span holds the legend content. The component must be an AbstractBaseComponent,
        // because of the title cast below.
        responseWriter.startElement(Tags.Xhtml.SPAN.toString(), component);

        /* <span> CSS class */
        Object textAlignment = component
        	.getAttributes()
        	.get(LegendComponent.PropertyKeys.TEXT_ROW_ALIGNMENT.toString());

        /* <span> CSS class rendering */
        responseWriter.writeAttribute(Tags.Attributes.CLASS.toString(),
        	textAlignment, null);

        /* <span> toolTip */
        String legendToolTip = ((AbstractBaseComponent) component).getTitle();

        /* <span> toolTip rendering */
        responseWriter.writeAttribute(Tags.Attributes.TITLE.toString(),
        	legendToolTip, null);
    }
}
