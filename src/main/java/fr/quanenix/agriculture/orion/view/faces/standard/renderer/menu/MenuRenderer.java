package fr.quanenix.agriculture.orion.view.faces.standard.renderer.menu;

import fr.quanenix.agriculture.orion.view.faces.core.renderer.AbstractBaseRenderer;
import fr.quanenix.agriculture.orion.view.faces.core.renderer.Tags;
import fr.quanenix.agriculture.orion.view.faces.standard.component.HSeparatorComponent;
import fr.quanenix.agriculture.orion.view.faces.standard.component.SeparatorComponent;
import fr.quanenix.agriculture.orion.view.faces.standard.component.menu.AbstractMenuComponent;

import java.io.IOException;

import javax.faces.application.ResourceDependency;
import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;
import javax.faces.render.FacesRenderer;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A renderer for a menu component.
 * 
 * This renderer renders the menu component and has special treatment to render separator item.
 * 
 */
@FacesRenderer(componentFamily = "orion", rendererType = "orion.renderer.xhtml.Menu")
@ResourceDependency(name = "#{themeService.stylesheetType}/orion-menu.#{themeService.stylesheetExt}", library = "#{themeService.name}", target = "head")
public class MenuRenderer extends AbstractBaseRenderer {
    /** For logs purpose. */
    protected static final Logger LOGGER = LoggerFactory.getLogger(MenuRenderer.class);
    /** class name for vertical separator. */
    protected static final String SEPARATOR_CLASS = "divider-vertical";
    /** class name for horizontal separator. */
    protected static final String HSEPARATOR_CLASS = "o-divider-horizontal";
    /** constant for level property. */
    protected static final String DATA_LEVEL = "data-o-level";

    /**
     * Returning true makes JSF call encodeChildren below, which treats separators differently from
     * other children.
     */
    @Override
    public boolean getRendersChildren() {
        return true;
    }

    @Override
    public void encodeBegin(FacesContext context, UIComponent component) throws IOException {
        LOGGER.trace("Starting rendering the component");
        super.encodeBegin(context, component);

        ResponseWriter writer = context.getResponseWriter();
        // The ul stays open until encodeEnd, so children and separator items are written inside
        // it.
        writer.startElement(Tags.Xhtml.UL.toString(), component);
        encodeAttributes(context, writer, component);
    }

    /**
     * Renders the HTML and CSS attributes for an HTML list component.
     * 
     * @param context
     *            current faces context
     * @param writer
     *            faces response writer
     * @param component
     *            current component to render
     * @throws IOException
     *             if an error occurred
     */
    protected void encodeAttributes(FacesContext context, ResponseWriter writer, UIComponent component) throws IOException {
        encodeStyleAttributes(context, writer, component);
        encodeHtmlAttributes(context, writer, component);
    }

    /**
     * Renders the CSS attributes for an HTML list component.
     * 
     * @param context
     *            current faces context
     * @param writer
     *            faces response writer
     * @param component
     *            current component to render
     * @throws IOException
     *             if an error occurred
     */
    protected void encodeStyleAttributes(FacesContext context, ResponseWriter writer, UIComponent component) throws IOException {
        LOGGER.trace("rendering CSS attributes of the component");
        AbstractMenuComponent menuComponent = (AbstractMenuComponent) component;
        String styleClass = menuComponent.getStyleClass();
        // A blank style class writes no class attribute at all.
        if (StringUtils.isNotBlank(styleClass)) {
            writer.writeAttribute(Tags.Attributes.CLASS.toString(), styleClass, Tags.Attributes.CLASS.toString());
        }

    }

    /**
     * Renders the HTML attributes for an HTML list component.
     * 
     * @param context
     *            current faces context
     * @param writer
     *            faces response writer
     * @param component
     *            component to render
     * @throws IOException
     *             if an error occurred
     */
    protected void encodeHtmlAttributes(FacesContext context, ResponseWriter writer, UIComponent component) throws IOException {
        LOGGER.trace("rendering HTML attributes of the component");
        AbstractMenuComponent menuComponent = (AbstractMenuComponent) component;
        writer.writeAttribute(Tags.Attributes.ID.toString(), menuComponent.getClientId(), Tags.Attributes.ID.toString());
        writer.writeAttribute(Tags.Attributes.ROLE.toString(), menuComponent.getRole(), Tags.Attributes.ROLE.toString());
        // The level goes out as a data attribute exactly as the component returns it, with no
        // check here.
        writer.writeAttribute(DATA_LEVEL, menuComponent.getLevel(), null);
    }

    /**
     * Renders the children components.
     * 
     * @param facesContext
     *            current faces context
     * @param component
     *            a menu component to render
     **/
    @Override
    public void encodeChildren(FacesContext facesContext, UIComponent component) throws IOException {
        LOGGER.trace("Starting rendering the children of the component");
        AbstractMenuComponent abstractMenuComponent = (AbstractMenuComponent) component;
        // When the menu is not rendered, none of its children are written, even those that are
        // rendered themselves.
        if (abstractMenuComponent.isRendered()) {
            for (UIComponent child : component.getChildren()) {
                // Separators get the extra li wrapper written below; every other child writes
                // itself through encodeAll.
                if (child instanceof SeparatorComponent) {
                    encodeMenuItemSeparator(facesContext, child);
                } else {
                    child.encodeAll(facesContext);
                }
            }
        }
    }

    /**
     * Renders a separator to split item in menu or between sub-menu and item.
     * 
     * @param context
     *            current faces context
     * @param component
     *            a separator component to render
     **/
    public void encodeMenuItemSeparator(FacesContext context, UIComponent component) throws IOException {
        LOGGER.trace("Starting rendering of SeparatorComponent");
        SeparatorComponent separatorComponent = (SeparatorComponent) component;
        // The separator first writes whatever its own encodeAll produces. The divider li comes
        // after that, and only when the separator is rendered.
        separatorComponent.encodeAll(context);
        if (separatorComponent.isRendered()) {
            ResponseWriter writer = context.getResponseWriter();
            writer.startElement(Tags.Xhtml.LI.toString(), separatorComponent);
            // HSeparatorComponent is only reached through the SeparatorComponent branch. It gets
            // the horizontal class, and every other separator falls back to the vertical one.
            if (separatorComponent instanceof HSeparatorComponent) {
                writer.writeAttribute(Tags.Attributes.CLASS.toString(), HSEPARATOR_CLASS, Tags.Attributes.CLASS.toString());
            } else {
                writer.writeAttribute(Tags.Attributes.CLASS.toString(), SEPARATOR_CLASS, Tags.Attributes.CLASS.toString());
            }
            // The role attribute must be written before endElement, while the li is still open.
            super.renderSeparatorRoleAttribute(writer, component);
            writer.endElement(Tags.Xhtml.LI.toString());
        }
    }

    @Override
    public void encodeEnd(FacesContext context, UIComponent component) throws IOException {
        LOGGER.trace("Finishing rendering the component");
        ResponseWriter writer = context.getResponseWriter();
        // Closes the ul opened in encodeBegin.
        writer.endElement(Tags.Xhtml.UL.toString());

        super.encodeEnd(context, component);
    }
}
