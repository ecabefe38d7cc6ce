/*
 * Renders a table-metric placeholder: a span carrying the component's client id, a fixed role and
 * its source, what and precision values as data-o attributes, for the orion-table-metrics script
 * added to the page body to read.
 */
package fr.quanenix.agriculture.orion.view.faces.standard.renderer.table;

import fr.quanenix.agriculture.orion.view.faces.core.renderer.AbstractBaseRenderer;
import fr.quanenix.agriculture.orion.view.faces.core.renderer.Tags;
import fr.quanenix.agriculture.orion.view.faces.standard.component.table.TableMetricComponent;

import java.io.IOException;

import javax.faces.application.ResourceDependencies;
import javax.faces.application.ResourceDependency;
import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;
import javax.faces.render.FacesRenderer;

@FacesRenderer(componentFamily = "orion", rendererType = "orion.renderer.xhtml.TableMetric")
@ResourceDependencies(
    @ResourceDependency(library = "js", name = "orion-table-metrics.#{themeService.scriptExt}", target = "body"))
public class TableMetricRenderer
    extends AbstractBaseRenderer
{
    /**
     * Returning true makes JSF hand child rendering to encodeChildren below instead of encoding
     * each child itself.
     */
    public boolean getRendersChildren()
    {
        return true;
    }

    /**
     * The span is emitted here rather than in encodeBegin, and no child component is encoded, so
     * children of the metric produce no markup.
     */
    @Override
    public void encodeChildren(final FacesContext context, final UIComponent component)
        throws IOException
    {
        // Throws ClassCastException if this renderer is bound to any other component type.
        TableMetricComponent tableMetricComponent = (TableMetricComponent) component;

        ResponseWriter writer = context.getResponseWriter();

        writer.startElement(Tags.Xhtml.SPAN.toString(), component);
        writer.writeAttribute(Tags.Attributes.ID.toString(), component.getClientId(), "id");
        writer.writeAttribute(Tags.Attributes.ROLE.toString(), "table-metric", "role");

        String source = tableMetricComponent.getSource();
        writer.writeAttribute("data-o-source", source, "source");

        String what = tableMetricComponent.getWhat();
        writer.writeAttribute("data-o-what", what, "what");

        Integer precision = tableMetricComponent.getPrecision();
        writer.writeAttribute("data-o-precision", precision, "precision");

        writer.endElement(Tags.Xhtml.SPAN.toString());
    }
}
