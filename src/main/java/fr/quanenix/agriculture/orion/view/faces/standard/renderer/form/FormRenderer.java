package fr.quanenix.agriculture.orion.view.faces.standard.renderer.form;

import fr.quanenix.agriculture.orion.view.faces.core.renderer.AbstractBaseRenderer;
import fr.quanenix.agriculture.orion.view.faces.core.renderer.Tags;
import fr.quanenix.agriculture.orion.view.faces.standard.component.form.FormComponent;

import java.io.IOException;

import javax.faces.application.ResourceDependencies;
import javax.faces.application.ResourceDependency;
import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;
import javax.faces.render.FacesRenderer;

import org.apache.commons.lang.StringUtils;

/**
 * Form render: for '&lt;div role="form"&gt;' .
 */
@FacesRenderer(componentFamily = "orion", rendererType = FormRenderer.RENDERER_TYPE)
@ResourceDependencies( {
	// Stylesheets go to the head and scripts to the body. The EL is resolved at render time, and
	// orion-form_#{lang} picks a script per the lang value.
	@ResourceDependency(library = "#{themeService.name}", name = "#{themeService.stylesheetType}/orion-form.#{themeService.stylesheetExt}", target = "head"),
	@ResourceDependency(library = "#{themeService.name}", name = "#{themeService.stylesheetType}/orion-popover.#{themeService.stylesheetExt}", target = "head"),
	@ResourceDependency(library = "bootstrap", name = "js/bootstrap-tooltip.#{themeService.scriptExt}", target = "body"),
	@ResourceDependency(library = "bootstrap", name = "js/bootstrap-popover.#{themeService.scriptExt}", target = "body"),
	@ResourceDependency(library = "js", name = "orion-popover.#{themeService.scriptExt}", target = "body"),
	@ResourceDependency(library = "js", name = "orion-form.#{themeService.scriptExt}", target = "body"),
	@ResourceDependency(library = "js", name = "orion-form_#{lang}.#{themeService.scriptExt}", target = "body") 
})
public class FormRenderer extends AbstractBaseRenderer {
    /** Renderer type: {@value}. */
    public static final String RENDERER_TYPE = "orion.renderer.xhtml.Form";

    /**
     * Return true so renderer can render children.
     * 
     * @return true
     */
    @Override
    public boolean getRendersChildren() {
        // Children are then encoded by the inherited encodeChildren, between the div start and end
        // tags.
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void encodeBegin(FacesContext context, UIComponent component)
	    throws IOException {
        // Unlike FieldsetRenderer, the superclass begin step runs before the div is started.
        // Anything it writes lands before the div.
        super.encodeBegin(context, component);
        ResponseWriter writer = context.getResponseWriter();
        writer.startElement(Tags.Xhtml.DIV.toString(), component);
        encodeAttributes(context, writer, component);
    }

    /**
     * Encodes the component attributes (both style ans standard HTML).
     * 
     * @param context
     *            Faces Context.
     * @param writer
     *            The current response writer.
     * @param component
     *            The component to render.
     * @throws IOException
     *             in case of I/O error when writing into response.
     */
    protected void encodeAttributes(FacesContext context,
	    ResponseWriter writer, UIComponent component) throws IOException {
        // Order is class, then role, title and id, then the internal hook. Subclasses add
        // attributes through encodeInternalAttributes, which runs last while the div start tag is
        // still open.
        encodeStyleAttributes(context, writer, component);
        encodeHtmlAttributes(context, writer, component);
        encodeInternalAttributes(context, writer, component);
    }

    /**
     * Encodes the style of the component.
     * 
     * @param context
     *            Faces Context.
     * @param writer
     *            The current response writer.
     * @param component
     *            The component to render.
     * @throws IOException
     *             in case of I/O error when writing into response.
     */
    protected void encodeStyleAttributes(FacesContext context,
	    ResponseWriter writer, UIComponent component) throws IOException {
        FormComponent formComponent = (FormComponent) component;

        String styleClass = formComponent.getStyleClass();

        if (StringUtils.isNotBlank(styleClass)) {
            writer.writeAttribute(Tags.Attributes.CLASS.toString(),
            	styleClass, null);
        }
    }

    /**
     * Encodes the standard html attributes.
     * 
     * @param context
     *            Faces Context.
     * @param writer
     *            The current response writer.
     * @param component
     *            The component to render.
     * @throws IOException
     *             in case of I/O error when writing into response.
     */
    protected void encodeHtmlAttributes(FacesContext context,
	    ResponseWriter writer, UIComponent component) throws IOException {
        // Throws ClassCastException for anything but a FormComponent.
        FormComponent formComponent = (FormComponent) component;

        // The role is always written, unlike the title and id below.
        writer.writeAttribute(Tags.Attributes.ROLE.toString(),
    	    formComponent.getRole(), Tags.Attributes.ROLE.toString());

        String title = formComponent.getTitle();

        if (StringUtils.isNotBlank(title)) {
            writer.writeAttribute(Tags.Attributes.TITLE.toString(), title,
            	null);
        }
        // The id is written only when the client id is not blank.
        String id = component.getClientId();
        if (StringUtils.isNotBlank(id)) {
            writer.writeAttribute(Tags.Attributes.ID.toString(), id, null);
        }
    }

    /**
     * Encodes attributes for internal use.
     * 
     * @param context
     *            Faces Context.
     * @param writer
     *            The current response writer.
     * @param component
     *            The component to render.
     * @throws IOException
     *             in case of I/O error when writing into response.
     */
    protected void encodeInternalAttributes(FacesContext context,
	    ResponseWriter writer, UIComponent component) throws IOException {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void encodeEnd(FacesContext context, UIComponent component)
	    throws IOException {
        // Closes the div opened in encodeBegin; no superclass end step runs here.
        ResponseWriter writer = context.getResponseWriter();
        writer.endElement(Tags.Xhtml.DIV.toString());
    }
}
