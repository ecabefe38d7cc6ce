package fr.quanenix.agriculture.orion.view.faces.standard.renderer.help;

import fr.quanenix.agriculture.orion.view.faces.core.AbstractBaseComponent;
import fr.quanenix.agriculture.orion.view.faces.core.renderer.Tags;
import fr.quanenix.agriculture.orion.view.faces.standard.component.help.HelpComponent;
import fr.quanenix.agriculture.orion.view.faces.standard.component.icon.IconComponent;
import fr.quanenix.agriculture.orion.view.faces.standard.renderer.layout.AbstractBoxRenderer;

import java.io.IOException;

import javax.faces.application.ResourceDependencies;
import javax.faces.application.ResourceDependency;
import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;
import javax.faces.render.FacesRenderer;

import org.apache.commons.lang.StringUtils;

/**
 * This <a href="http://docs.oracle.com/javaee/6/api/javax/faces/render/Renderer.html">Renderer</a> is used to work on
 * help tooltips. We use
 * <a href="http://getbootstrap.com/2.3.2/javascript.html#popovers">BootStrap Popover</a> for this component
 */
@FacesRenderer(componentFamily = "orion", rendererType = "orion.renderer.xhtml.Help")
@ResourceDependencies({
        // Bootstrap's popover plugin builds on its tooltip plugin, so the tooltip script is listed
        // before the popover script; both come before the orion scripts.
        @ResourceDependency(library = "#{themeService.name}", name = "#{themeService.stylesheetType}/orion-popover."
                + "#{themeService.stylesheetExt}", target = "head"),
        @ResourceDependency(library = "bootstrap", name = "js/bootstrap-tooltip.#{themeService.scriptExt}",
                target = "body"),
        @ResourceDependency(library = "bootstrap", name = "js/bootstrap-popover.#{themeService.scriptExt}",
                target = "body"),
        @ResourceDependency(library = "js", name = "orion-popover.#{themeService.scriptExt}", target = "body"),
        @ResourceDependency(library = "js", name = "orion-help.#{themeService.scriptExt}", target = "body") })
public class HelpRenderer extends AbstractBoxRenderer {
    /** role attribute of Help component */
    private static final String COMPONENT_ROLE = "help-tooltip";

    // Role of the hidden span written in encodeChildren. It is kept separate from COMPONENT_ROLE,
    // which goes on the link itself.
    private static final String COMPONENT_CONTENT_ROLE = "help-tooltip-content";

    /** href a of Help component */
    public static final String HREF = "#";

    /** method call when click */
    public static final String POPOVER_FUNCTION = "orion.form.popOverHelp();";

    /** param span */
    public static final String SIZE = "data-o-size";

    /**
     *
     * {@inheritDoc}
     */
    @Override
    public void encodeBegin(final FacesContext facesContext, final UIComponent component) throws IOException {

        // The link opened here stays open until encodeEnd, so the icon, the hidden content span
        // and all children end up inside it.
        final ResponseWriter responseWriter = facesContext.getResponseWriter();
        // Attributes can only be written while the start tag is still open. encodeAttributes must
        // therefore run before encodeIcon writes any content.
        responseWriter.startElement(Tags.Xhtml.A.toString(), component);

        // encode attribute style
        this.encodeAttributes(facesContext, responseWriter, component);
        // The icon is written first, so it comes before the hidden span inside the link.
        encodeIcon(facesContext, component);

        // Call parent method
        super.encodeBegin(facesContext, component);
    }

    /**
     * Encode attributes and filters
     *
     * @param context  of request
     * @param writer   of response
     * @param component current
     */
    protected void encodeAttributes(final FacesContext context, final ResponseWriter writer, final UIComponent component)
            throws IOException {

        // Style first, then class, role, title and id. All of them land on the link element.
        encodeStyleAttributes(context, writer, component);
        encodeHtmlAttributes(context, writer, component);
    }

    /**
     * Encode style related attribute; by example class
     *
     * @param context  of request
     * @param writer   of response
     * @param component current
     */
    protected void encodeStyleAttributes(final FacesContext context, final ResponseWriter writer,
                                         final UIComponent component) throws IOException {

        // Encode style if present
        if (component instanceof AbstractBaseComponent) {

            // Style
            final AbstractBaseComponent baseComponent = (AbstractBaseComponent) component;
            final String styleClass = baseComponent.getStyleClass();
            // A null or blank style class writes no class attribute at all.
            if (StringUtils.isNotBlank(styleClass)) {
                writer.writeAttribute(Tags.Attributes.CLASS.toString(), styleClass, null);
            }
        }
    }

    /**
     * Encode pure HTML attributes; by example title, role etc..
     *
     * @param context        of request
     * @param responseWriter of response
     * @param component       current
     */
    protected void encodeHtmlAttributes(final FacesContext context, final ResponseWriter responseWriter,
                                        final UIComponent component) throws IOException {

        // Role attribute
        responseWriter.writeAttribute(Tags.Attributes.ROLE.toString(), COMPONENT_ROLE, null);

        // Title
        if (component instanceof AbstractBaseComponent) {

            // Title and id are written only for AbstractBaseComponent. Any other component gets
            // just the role attribute.
            final AbstractBaseComponent baseComponent = (AbstractBaseComponent) component;
            final String title = baseComponent.getTitle();
            if (StringUtils.isNotBlank(title)) {
                responseWriter.writeAttribute(Tags.Attributes.TITLE.toString(), title, null);
            }

            // Id
            final String id = component.getClientId();
            // The full client id is used, so it includes naming-container prefixes.
            if (StringUtils.isNotBlank(id)) {
                responseWriter.writeAttribute(Tags.Attributes.ID.toString(), id, null);
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void encodeChildren(final FacesContext facesContext, final UIComponent component) throws IOException {

        final ResponseWriter responseWriter = facesContext.getResponseWriter();

        // Hidden span holding the tooltip content
        responseWriter.startElement(Tags.Xhtml.SPAN.toString(), component);

        // The "hide" class keeps the content hidden when the page loads. Only the role and class
        // set it apart from other spans.
        responseWriter.writeAttribute(Tags.Attributes.CLASS.toString(), "hide", null);
        responseWriter.writeAttribute(Tags.Attributes.ROLE.toString(), COMPONENT_CONTENT_ROLE, null);

        // Size of the tooltip as a span class
        if (component instanceof HelpComponent) {
            final HelpComponent helpComponent = (HelpComponent) component;
            final Integer size = helpComponent.getSize();
            if (size != null) {
                // A null size writes no attribute. A size of 4 gives data-o-size="span4".
                responseWriter.writeAttribute(SIZE, new StringBuilder("span").append(size).toString(), null);
            }
        }

        // Encode all child before span closed
        super.encodeChildren(facesContext, component);

        // end Encode tag span
        responseWriter.endElement(Tags.Xhtml.SPAN.toString());
    }

    /**
     * Close link of tooltip
     *
     * {@inheritDoc}
     */
    @Override
    public void encodeEnd(final FacesContext facesContext, final UIComponent component) throws IOException {

        // Call the parent
        super.encodeEnd(facesContext, component);
        // The link is closed only after the parent's encodeEnd, keeping anything the parent writes
        // inside it.
        final ResponseWriter responseWriter = facesContext.getResponseWriter();
        // End tag of tooltip
        responseWriter.endElement(Tags.Xhtml.A.toString());
    }

    /**
     * Encode tooltip icon
     *
     * @param facesContext of request
     * @param component current
     * @throws IOException on write error
     */
    protected void encodeIcon(final FacesContext facesContext, final UIComponent component) throws IOException {
        // Is component an instance of help ?
        if (component instanceof HelpComponent) {

            // Get toggle icon
            final IconComponent toggleIcon = ((HelpComponent) component).getIconComponent();

            // Encode it
            toggleIcon.encodeAll(facesContext);
        }

    }
}
