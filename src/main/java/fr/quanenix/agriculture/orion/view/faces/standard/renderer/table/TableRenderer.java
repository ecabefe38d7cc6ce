/*
 * Renders the orion table component as an XHTML table element, and declares table scripts, a
 * language-specific script and a theme stylesheet as resources. encodeBegin opens the table,
 * writes its class, id, grid role and title, then an optional caption, and encodeEnd closes the
 * element; content between the two calls is not written by this class. The protected encode steps
 * can be overridden one at a time while keeping that order.
 */
package fr.quanenix.agriculture.orion.view.faces.standard.renderer.table;

import fr.quanenix.agriculture.orion.view.faces.core.renderer.AbstractBaseRenderer;
import fr.quanenix.agriculture.orion.view.faces.core.renderer.Tags;
import fr.quanenix.agriculture.orion.view.faces.standard.component.table.TableComponent;

import java.io.IOException;

import javax.faces.application.ResourceDependencies;
import javax.faces.application.ResourceDependency;
import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;
import javax.faces.render.FacesRenderer;

import org.apache.commons.lang.StringUtils;

@FacesRenderer(componentFamily = "orion", rendererType = TableRenderer.RENDERER_TYPE)
@ResourceDependencies(
{
    @ResourceDependency(library = "js", name = "tablesorter.#{themeService.scriptExt}", target = "body"),
    @ResourceDependency(library = "js", name = "powertable.#{themeService.scriptExt}", target = "body"),
    @ResourceDependency(library = "js", name = "orion-table.#{themeService.scriptExt}", target = "body"),
    @ResourceDependency(library = "js", name = "orion-table_#{lang}.#{themeService.scriptExt}", target = "body"),
    @ResourceDependency(library = "#{themeService.name}", name = "#{themeService.stylesheetType}/orion-table.#{themeService.stylesheetExt}")
})
public class TableRenderer
    extends AbstractBaseRenderer
{
    public static final String RENDERER_TYPE = "orion.renderer.xhtml.Table";

    // Extra table attribute names; a constant built without a string renders as its lower-cased
    // name, so HEADERS gives headers and COLSPAN gives colspan, while DATA_SIZE gives data-o-size.
    public static enum Attributes
    {
        HEADERS,
        ROWSPAN,
        COLSPAN,
        DATA_SIZE("data-o-size"),
        GROUP_ROWS_BY("data-o-grouprowsby");

        private String stringRepresentation;

        private Attributes(final String stringRepresentation)
        {
            this.stringRepresentation = stringRepresentation;
        }

        /**
         * Delegates with null so toString falls back to the lower-cased constant name.
         */
        private Attributes()
        {
            this(null);
        }

        @Override
        public String toString()
        {
            if (stringRepresentation != null)
            {
                return stringRepresentation;
            }

            return super.toString().toLowerCase();
        }
    }

    @Override
    public void encodeBegin(final FacesContext context, final UIComponent component)
        throws IOException
    {
        super.encodeBegin(context, component);

        ResponseWriter writer = context.getResponseWriter();

        writer.startElement(Tags.Xhtml.TABLE.toString(), component);

        // Attributes must be written before the caption, because a ResponseWriter closes the start
        // tag once child content is written and writeAttribute then throws IllegalStateException.
        encodeAttributes(context, writer, component);
        encodeCaption(context, writer, component);
    }

    protected void encodeCaption(final FacesContext context, final ResponseWriter writer, final UIComponent component)
        throws IOException
    {
        TableComponent tableComponent = (TableComponent) component;

        String caption = tableComponent.getCaption();

        // isNotBlank skips null, empty and whitespace-only captions, so no empty caption element
        // is emitted.
        if (StringUtils.isNotBlank(caption))
        {
            writer.startElement(Tags.Xhtml.CAPTION.toString(), component);
            writer.writeText(caption, component, "caption");
            writer.endElement(Tags.Xhtml.CAPTION.toString());
        }
    }

    protected void encodeAttributes(final FacesContext context, final ResponseWriter writer, final UIComponent component)
        throws IOException
    {
        // The call order fixes the attribute order in the output: class comes before id, role and
        // title.
        encodeStyleAttributes(context, writer, component);
        encodeHtmlAttributes(context, writer, component);
    }

    protected void encodeStyleAttributes(final FacesContext context, final ResponseWriter writer, final UIComponent component)
        throws IOException
    {
        TableComponent tableComponent = (TableComponent) component;

        String styleClass = tableComponent.getStyleClass();

        if (StringUtils.isNotBlank(styleClass))
        {
            writer.writeAttribute(Tags.Attributes.CLASS.toString(), styleClass, Tags.Attributes.CLASS.toString());
        }
    }

    protected void encodeHtmlAttributes(final FacesContext context, final ResponseWriter writer, final UIComponent component)
        throws IOException
    {
        TableComponent tableComponent = (TableComponent) component;

        renderClientIdAttribute(writer, component);

        // The grid role is written on every table, even when no title or class is set.
        writer.writeAttribute(Tags.Attributes.ROLE.toString(), "grid", Tags.Attributes.ROLE.toString());

        String title = tableComponent.getTitle();

        if (StringUtils.isNotBlank(title))
        {
            writer.writeAttribute(Tags.Attributes.TITLE.toString(), title, Tags.Attributes.TITLE.toString());
        }
    }

    @Override
    public void encodeEnd(final FacesContext context, final UIComponent component)
        throws IOException
    {
        ResponseWriter writer = context.getResponseWriter();
        // Closes the table opened in encodeBegin; the two must run as a pair or the markup is left
        // unbalanced.
        writer.endElement(Tags.Xhtml.TABLE.toString());
    }
}
