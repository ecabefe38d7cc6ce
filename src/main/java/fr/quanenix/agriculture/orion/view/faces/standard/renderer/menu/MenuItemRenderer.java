package fr.quanenix.agriculture.orion.view.faces.standard.renderer.menu;

import fr.quanenix.agriculture.orion.view.faces.core.renderer.AbstractBaseRenderer;
import fr.quanenix.agriculture.orion.view.faces.core.renderer.Tags;
import fr.quanenix.agriculture.orion.view.faces.standard.component.menu.MenuItemComponent;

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
 * A renderer for a menu item component.
 * 
 * This renderer renders the menu item component.
 * 
 */
@FacesRenderer(componentFamily = "orion", rendererType = "orion.renderer.xhtml.MenuItem")
@ResourceDependency(name = "#{themeService.stylesheetType}/orion-menu.#{themeService.stylesheetExt}", library = "#{themeService.name}", target = "head")
public class MenuItemRenderer extends AbstractBaseRenderer {
    /** For logs purpose. */
    protected static final Logger LOGGER = LoggerFactory.getLogger(MenuItemRenderer.class);
    /** String "active" representing the active class on menu item. */
    protected static final String ACTIVE_CLASS = "active";

    /**
     * Returning true makes JSF call this renderer's encodeChildren between encodeBegin and
     * encodeEnd, instead of encoding the children itself.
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
        // The li stays open until encodeEnd, so every child of the item is written inside it.
        writer.startElement(Tags.Xhtml.LI.toString(), component);

        // Attributes must come right after startElement and before any child output, because the
        // writer only takes attributes on an element that has no content yet.
        encodeAttributes(context, writer, component);
    }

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
        LOGGER.trace("Rendering CSS attributes of the component");

        MenuItemComponent menuItemComponent = (MenuItemComponent) component;
        String styleClass = menuItemComponent.getStyleClass();
        // The class attribute is left out only when the style class is blank and the item is not
        // selected.
        if (StringUtils.isNotBlank(styleClass) || menuItemComponent.getSelected()) {
            if (menuItemComponent.getSelected()) {
                // join writes a null element as an empty string. So "nav" gives "nav active",
                // while a null style class gives " active" with a leading space.
                styleClass = StringUtils.join(new String[] {styleClass, ACTIVE_CLASS}, " ");
            }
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
        MenuItemComponent menuItemComponent = (MenuItemComponent) component;
        writer.writeAttribute(Tags.Attributes.ID.toString(), menuItemComponent.getClientId(), null);
        writer.writeAttribute(Tags.Attributes.ROLE.toString(), "menuitem", null);
    }

    @Override
    public void encodeEnd(FacesContext context, UIComponent component) throws IOException {
        LOGGER.trace("Finishing rendering the component");
        ResponseWriter writer = context.getResponseWriter();
        // Closes the li opened in encodeBegin, so the two methods must stay paired.
        writer.endElement(Tags.Xhtml.LI.toString());

        super.encodeEnd(context, component);
    }
}
