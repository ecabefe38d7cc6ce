/*
 * Renders one table row as a tr element whose id, class, row role, title and data-o attributes for
 * row index, data flag and inspected flag come from the row component. encodeBegin opens the row
 * and writes every attribute before any cell content, and encodeEnd closes it, so the two calls
 * must pair. Optional values that are null or blank are left out, while the row role is always
 * written. The attribute helpers are final, so subclasses can reorder or drop them through the
 * overridable encodeAttributes but cannot change what each one writes.
 */
package fr.quanenix.agriculture.orion.view.faces.standard.renderer.table;

import fr.quanenix.agriculture.orion.view.faces.core.renderer.AbstractBaseRenderer;
import fr.quanenix.agriculture.orion.view.faces.core.renderer.Tags;
import fr.quanenix.agriculture.orion.view.faces.standard.component.table.TableRowComponent;

import java.io.IOException;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;
import javax.faces.render.FacesRenderer;

import org.apache.commons.lang.StringUtils;

@FacesRenderer(componentFamily = "orion", rendererType = TableRowRenderer.RENDERER_TYPE)
public class TableRowRenderer
    extends AbstractBaseRenderer
{
    public static final String RENDERER_TYPE = "orion.renderer.xhtml.TableRow";

    @Override
    public void encodeBegin(final FacesContext context, final UIComponent component)
        throws IOException
    {
        super.encodeBegin(context, component);

        ResponseWriter writer = context.getResponseWriter();

        writer.startElement(Tags.Xhtml.TR.toString(), component);

        // Must run before any child cell writes content, since the writer accepts attributes only
        // while the tr start tag is open.
        encodeAttributes(context, writer, component);
    }

    /**
     * Fixed output order: id, class, role, title, data-o-ri, data-o-row, then data-o-inspected.
     */
    protected void encodeAttributes(final FacesContext context, final ResponseWriter writer, final UIComponent component)
        throws IOException
    {
        renderClientIdAttribute(writer, component);

        encodeStyleAttributes(context, writer, component);
        encodeHtmlAttributes(context, writer, component);
        encodeRowAttribute(context, writer, component);
        encodeDataAttribute(context, writer, component);
        encodeInspectedAttribute(context, writer, component);
    }

    protected void encodeStyleAttributes(final FacesContext context, final ResponseWriter writer, final UIComponent component)
        throws IOException
    {
        TableRowComponent tableRowComponent = (TableRowComponent) component;

        String styleClass = tableRowComponent.getStyleClass();

        if (StringUtils.isNotBlank(styleClass))
        {
            writer.writeAttribute(Tags.Attributes.CLASS.toString(), styleClass, Tags.Attributes.CLASS.toString());
        }
    }

    protected void encodeHtmlAttributes(final FacesContext context, final ResponseWriter writer, final UIComponent component)
        throws IOException
    {
        TableRowComponent tableRowComponent = (TableRowComponent) component;

        encodeRoleAttribute(writer);
        encodeTitleAttribute(tableRowComponent, writer);
    }

    @Override
    public void encodeEnd(final FacesContext context, final UIComponent component)
        throws IOException
    {
        ResponseWriter writer = context.getResponseWriter();
        writer.endElement(Tags.Xhtml.TR.toString());
    }

    protected final void encodeInspectedAttribute(final FacesContext facesContext, final ResponseWriter writer, final UIComponent component)
            throws IOException
    {
        TableRowComponent tableRowComponent = (TableRowComponent) component;

        // Boolean rather than boolean, so an unset value is null and no attribute is written; true
        // becomes data-o-inspected="true" through string concatenation.
        Boolean inspected = tableRowComponent.getInspected();

        if (inspected != null)
        {
            writer.writeAttribute("data-o-inspected", inspected + "", "inspected");
        }
    }

    protected final void encodeRowAttribute(final FacesContext facesContext, final ResponseWriter writer, final UIComponent component)
            throws IOException
    {
        TableRowComponent tableRowComponent = (TableRowComponent) component;

        // A row value of 3 yields data-o-ri="3"; null leaves the attribute off.
        Integer row = tableRowComponent.getRow();

        if (row != null)
        {
            writer.writeAttribute("data-o-ri", row, "row");
        }
    }

    protected final void encodeDataAttribute(final FacesContext context, final ResponseWriter writer, final UIComponent component)
            throws IOException
    {
        TableRowComponent tableRowComponent = (TableRowComponent) component;

        Boolean data = tableRowComponent.getData();

        if (data != null)
        {
            // The flag is written as data-o-row with the text true or false, and is omitted when
            // null.
            writer.writeAttribute("data-o-row", data + "", "row");
        }
    }

    protected final void encodeTitleAttribute(final TableRowComponent tableRowComponent, final ResponseWriter writer)
            throws IOException
    {
        String title = tableRowComponent.getTitle();

        // Titles that are null, empty or only whitespace produce no title attribute.
        if (StringUtils.isNotBlank(title))
        {
            writer.writeAttribute(Tags.Attributes.TITLE.toString(), title, Tags.Attributes.TITLE.toString());
        }
    }

    /**
     * Private and unconditional; a subclass can drop the role only by overriding
     * encodeHtmlAttributes.
     */
    private void encodeRoleAttribute(final ResponseWriter writer)
            throws IOException
    {
        writer.writeAttribute(Tags.Attributes.ROLE.toString(), "row", Tags.Attributes.ROLE.toString());
    }
}
