package fr.quanenix.agriculture.orion.view.faces.standard.renderer.action.mojarra;

import com.sun.faces.renderkit.Attribute;
import com.sun.faces.renderkit.AttributeManager;
import com.sun.faces.renderkit.RenderKitUtils;
import com.sun.faces.renderkit.html_basic.CommandLinkRenderer;

import fr.quanenix.agriculture.orion.view.faces.core.renderer.Tags;
import fr.quanenix.agriculture.orion.view.faces.standard.component.action.dropdown.DropdownActionComponent;
import fr.quanenix.agriculture.orion.view.faces.standard.component.icon.IconComponent;

import java.io.IOException;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.faces.application.ResourceDependencies;
import javax.faces.application.ResourceDependency;
import javax.faces.component.UIComponent;
import javax.faces.component.behavior.ClientBehavior;
import javax.faces.component.behavior.ClientBehaviorContext;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;
import javax.faces.render.FacesRenderer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>Renderer for command links, based on
 * {@link com.sun.faces.renderkit.html_basic.CommandLinkRenderer}.</p>
 *
 * <p>When the link is placed in a dropdown action, the icon of the
 * dropdown action is rendered on the left side of the label.</p>
 */
@FacesRenderer(componentFamily = "orion", rendererType = "orion.renderer.xhtml.HtmlLink")
@ResourceDependencies({
        @ResourceDependency(library = "#{themeService.name}", name = "#{themeService.stylesheetType}/orion-form.#{themeService.stylesheetExt}", target = "head"),
        @ResourceDependency(library = "#{themeService.name}", name = "#{themeService.stylesheetType}/orion-popover.#{themeService.stylesheetExt}", target = "head"),
        @ResourceDependency(library = "bootstrap", name = "js/bootstrap-tooltip.#{themeService.scriptExt}", target = "body"),
        @ResourceDependency(library = "bootstrap", name = "js/bootstrap-popover.#{themeService.scriptExt}", target = "body"),
        @ResourceDependency(library = "js", name = "orion-popover.#{themeService.scriptExt}", target = "body"),
        @ResourceDependency(library = "js", name = "orion-form.#{themeService.scriptExt}", target = "body"),
        @ResourceDependency(library = "js", name = "orion-form_#{lang}.#{themeService.scriptExt}", target = "body")
})
public class HtmlLinkRenderer extends CommandLinkRenderer {
    /**
     * Logger instance for this class
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(HtmlLinkRenderer.class);

    /**
     * HTML attributes managed by the renderer
     */
    protected static final Attribute[] ATTRIBUTES = AttributeManager.getAttributes(AttributeManager.Key.COMMANDLINK);

    /**
     * CSS class of the disabled dropdown action
     */
    public static final String DROPDOWN_ACTION_DISABLED = "o-dropdown-action-disabled";


    /**
     * Renders the link as disabled.
     *
     * @param context   the <code>FacesContext</code> for the current request
     * @param component the component to be rendered
     * @throws IOException if an error occurs during rendering
     */
    @Override
    protected void renderAsDisabled(FacesContext context, UIComponent component)
            throws IOException {

        ResponseWriter writer = context.getResponseWriter();
        assert (writer != null);

        // The outer span carries the pass-through attributes, the common link attributes and the
        // disabled class.
        writer.startElement(Tags.Xhtml.SPAN.toString(), component);
        RenderKitUtils.renderPassThruAttributes(context, writer, component, ATTRIBUTES);

        writeCommonLinkAttributes(writer, component);
        writer.writeAttribute(Tags.Attributes.CLASS.toString(), DROPDOWN_ACTION_DISABLED, null);

        // The inner anchor gets no href, so it does not act as a link.
        writer.startElement(Tags.Xhtml.A.toString(), component);

        // The icon is written before the value so it appears to the left of the label.
        renderLeftIcon(component, context);

        writeValue(component, writer);

        writer.endElement(Tags.Xhtml.A.toString());
        writer.flush();
    }

    /**
     * Renders the link as active.
     *
     * @param context   the <code>FacesContext</code> for the current request
     * @param component the component to be rendered
     * @throws IOException if an error occurs during rendering
     */
    @Override
    protected void renderAsActive(FacesContext context, UIComponent component)
            throws IOException {
        ResponseWriter writer = context.getResponseWriter();
        assert (writer != null);

        String formClientId =
                RenderKitUtils.getFormClientId(component, context);
        // Without an enclosing form the link cannot post back, so no anchor is started.
        if (formClientId == null) {
            return;
        }

        writer.startElement(Tags.Xhtml.A.toString(), component);

        writeIdAttributeIfNecessary(context, writer, component);

        // The href is only a placeholder. Navigation and submission are done by the onclick script
        // written below.
        writer.writeAttribute(Tags.Attributes.HREF.toString(), "#", Tags.Attributes.HREF.toString());

        // render out any attached behaviors.
        RenderKitUtils.renderPassThruAttributes(context,
                writer,
                component,
                ATTRIBUTES,
                getNonOnClickBehaviors(component));


        RenderKitUtils.renderXHTMLStyleBooleanAttributes(writer, component);

        // Resolve the target of the link used by the onclick handler
        String target = (String) component.getAttributes().get("target");
        // A missing target becomes an empty string. Surrounding whitespace is removed before the
        // target is used in the onclick script.
        if (target != null) {
            target = target.trim();
        } else {
            target = "";
        }

        Collection<ClientBehaviorContext.Parameter> params = getBehaviorParameters(component);

        // Passing true makes the onclick script submit the form, since an anchor cannot submit on
        // its own.
        RenderKitUtils.renderOnclick(context,
                component,
                params,
                target,
                true);

        // write styleclass, title, lang and dir
        writeCommonLinkAttributes(writer, component);

        // Attributes must all be written before the icon and the value, because both are element
        // content.
        renderLeftIcon(component, context);

        writeValue(component, writer);

        writer.flush();
    }

    // Returns the attached behaviors other than click and action, which are rendered through
    // onclick instead.
    private static Map<String, List<ClientBehavior>>
    getNonOnClickBehaviors(UIComponent component) {

        return getPassThruBehaviors(component, "click", "action");
    }

    /**
     * Render icon that can be placed on the left side of the dropdown label
     *
     * @param component the component to be rendered
     * @param context   the <code>FacesContext</code> for the current request
     * @throws IOException If an exception occurs when writing to the output writer
     */
    private void renderLeftIcon(UIComponent component, FacesContext context) throws IOException {
        // Only a link whose direct parent is a dropdown action gets an icon. Other links render
        // the label alone.
        if (component.getParent() instanceof DropdownActionComponent) {
            DropdownActionComponent dropdownActionComponent = (DropdownActionComponent) component.getParent();
            IconComponent iconComponent = dropdownActionComponent.getIconComponent();
            // The icon is rendered only when the dropdown action uses icons and the icon exists,
            // is rendered and is not empty. Otherwise nothing is written.
            if (dropdownActionComponent.useIcon() && iconComponent != null && iconComponent.isRendered() &&
                    !iconComponent.isEmptyOrNull()) {
                LOGGER.trace("Rendering icon");
                iconComponent.encodeAll(context);
            }
        }
    }


}
