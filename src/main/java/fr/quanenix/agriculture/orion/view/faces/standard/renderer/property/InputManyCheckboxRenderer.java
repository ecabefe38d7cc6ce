/*
 * Renders a many-checkbox field as a ul that wraps the component's nested UISelectMany. The
 * checkbox markup itself comes from the renderer registered in the render kit under family "orion"
 * and type "orion.renderer.xhtml.HtmlSelectManyCheckbox", called after the ul is opened and before
 * it is closed. The ul takes the select-many's client id and carries data attributes for the
 * show-by count, local filter, filter placeholder, auto scroll and disabled state.
 */
package fr.quanenix.agriculture.orion.view.faces.standard.renderer.property;

import fr.quanenix.agriculture.orion.view.faces.core.renderer.Tags;
import fr.quanenix.agriculture.orion.view.faces.standard.component.property.select.InputManyCheckboxComponent;

import java.io.IOException;

import javax.faces.application.ResourceDependencies;
import javax.faces.application.ResourceDependency;
import javax.faces.component.UIComponent;
import javax.faces.component.UISelectMany;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;
import javax.faces.render.FacesRenderer;
import javax.faces.render.Renderer;

@ResourceDependencies(
        {@ResourceDependency(library = "#{themeService.name}", name = "#{themeService.stylesheetType}/orion-form.#{themeService.stylesheetExt}", target = "head"),
         @ResourceDependency(library = "js", name = "orion-form.#{themeService.scriptExt}", target = "body"),
         @ResourceDependency(library = "js", name = "orion-form_#{lang}.#{themeService.scriptExt}", target = "body")})
@FacesRenderer(componentFamily = "orion",
        rendererType = InputManyCheckboxRenderer.RENDERER_TYPE)
public class InputManyCheckboxRenderer extends OutputPropertyRenderer {


    // Role value written on the ul.
    private static final String ROLE_ORION = "manyCheckbox";

    public static final String RENDERER_TYPE = "orion.renderer.xhtml.InputManyCheckbox";

    // Each constant's getValue is the data attribute name written on the ul; toString's lowercased
    // name is not used by the shown code.
    public enum Attributes {

        SHOW_BY("data-o-showby"),
        LOCAL_FILTER("data-o-localfilter"),
        LOCAL_FILTER_PLACE_HOLDER_LABEL("data-o-filter-placeceholder"),
        AUTO_SCROLL("data-o-autoscroll"),
        DISABLED("data-o-disabled");

        private String value;

        private Attributes() {

            this(null);
        }

        private Attributes(final String value) {

            this.value = value;
        }

        @Override
        public String toString() {


            return super.toString().toLowerCase();
        }

        public String getValue() {


            return value;
        }
    }


    @Override
    public void encodeOutputComponent(final FacesContext facesContext, final UIComponent component) throws IOException {

        final ResponseWriter writer = facesContext.getResponseWriter();

        writer.startElement(Tags.Xhtml.UL.toString(), component);

        final InputManyCheckboxComponent inputManyCheckbox = (InputManyCheckboxComponent) component;
        final UISelectMany selectMany = inputManyCheckbox.getSelectManyComponent();

        writer.writeAttribute(Tags.Attributes.CLASS.toString(), inputManyCheckbox.getListClass(), Tags.Attributes.CLASS.toString());

        // The ul's id is the nested select-many's client id, not the wrapper component's.
        final String clientId = selectMany.getClientId(facesContext);

        writer.writeAttribute(Tags.Attributes.ID.toString(), clientId, Tags.Attributes.ID.toString());
        writer.writeAttribute(Tags.Attributes.ROLE_ORION.toString(), ROLE_ORION, Tags.Attributes.ROLE_ORION.toString());

        // Numbers and flags are written as their string form, e.g. a show-by of 10 writes
        // data-o-showby="10".
        final Integer showby = inputManyCheckbox.getShowBy();
        writer.writeAttribute(Attributes.SHOW_BY.getValue(), showby.toString(), Attributes.SHOW_BY.getValue());

        final Boolean localFilter = inputManyCheckbox.getLocalFilter();
        writer.writeAttribute(Attributes.LOCAL_FILTER.getValue(), localFilter.toString(), Attributes.LOCAL_FILTER.getValue());

        final String localFilterPlaceholderLabel = inputManyCheckbox.getLocalFilterPlaceholderLabel();
        writer.writeAttribute(Attributes.LOCAL_FILTER_PLACE_HOLDER_LABEL.getValue(), localFilterPlaceholderLabel, Attributes.LOCAL_FILTER_PLACE_HOLDER_LABEL.getValue());

        final Boolean autoScroll = inputManyCheckbox.getAutoScroll();
        writer.writeAttribute(Attributes.AUTO_SCROLL.getValue(), Boolean.valueOf(autoScroll.booleanValue()).toString(), Attributes.AUTO_SCROLL.getValue());

        // Disabled state is always written, as "true" or "false", rather than only when set.
        final boolean disabled = inputManyCheckbox.isDisabled();
        writer.writeAttribute(Attributes.DISABLED.getValue(), Boolean.valueOf(disabled).toString(), Attributes.DISABLED.getValue());

        // Only encodeEnd is called on the delegate, with the nested select-many, so its checkboxes
        // are written inside the still-open ul.
        final Renderer specialManyCheckboxRenderer = facesContext.getRenderKit().getRenderer("orion", "orion.renderer.xhtml.HtmlSelectManyCheckbox");

        specialManyCheckboxRenderer.encodeEnd(facesContext, selectMany);

        writer.endElement(Tags.Xhtml.UL.toString());


    }



}
