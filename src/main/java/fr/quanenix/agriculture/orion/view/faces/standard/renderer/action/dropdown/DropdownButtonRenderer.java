package fr.quanenix.agriculture.orion.view.faces.standard.renderer.action.dropdown;

import fr.quanenix.agriculture.orion.view.faces.core.renderer.AbstractBaseRenderer;
import fr.quanenix.agriculture.orion.view.faces.core.renderer.Tags;
import fr.quanenix.agriculture.orion.view.faces.standard.component.SeparatorComponent;
import fr.quanenix.agriculture.orion.view.faces.standard.component.action.dropdown.DropdownActionComponent;
import fr.quanenix.agriculture.orion.view.faces.standard.component.action.dropdown.DropdownButtonComponent;
import fr.quanenix.agriculture.orion.view.faces.standard.component.data.RepeatComponent;
import fr.quanenix.agriculture.orion.view.faces.standard.component.icon.IconComponent;

import java.io.IOException;

import javax.faces.application.ResourceDependencies;
import javax.faces.application.ResourceDependency;
import javax.faces.component.UIComponent;
import javax.faces.component.html.HtmlCommandLink;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;
import javax.faces.render.FacesRenderer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Renderer of the drop-down button: a global div holding a toggle button and a list (ul) of its children,
 * each one inside a li.
 */
@FacesRenderer(componentFamily = "orion", rendererType = "orion.renderer.xhtml.DropdownButton")
@ResourceDependencies({
        @ResourceDependency(library = "#{themeService.name}", name = "#{themeService.stylesheetType}/orion-form.#{themeService.stylesheetExt}", target = "head"),
        @ResourceDependency(library = "#{themeService.name}", name = "#{themeService.stylesheetType}/orion-dropdown.#{themeService.stylesheetExt}", target = "head"),
        @ResourceDependency(library = "#{themeService.name}", name = "#{themeService.stylesheetType}/orion-popover.#{themeService.stylesheetExt}", target = "head"),
        @ResourceDependency(library = "bootstrap", name = "js/bootstrap-dropdown.#{themeService.scriptExt}", target = "body"),
        @ResourceDependency(library = "bootstrap", name = "js/bootstrap-tooltip.#{themeService.scriptExt}", target = "body"),
        @ResourceDependency(library = "bootstrap", name = "js/bootstrap-popover.#{themeService.scriptExt}", target = "body"),
        @ResourceDependency(library = "js", name = "orion-popover.#{themeService.scriptExt}", target = "body"),
        @ResourceDependency(library = "js", name = "orion-form.#{themeService.scriptExt}", target = "body"),
        @ResourceDependency(library = "js", name = "orion-form_#{lang}.#{themeService.scriptExt}", target = "body")
})
public class DropdownButtonRenderer extends AbstractBaseRenderer {

    protected static final Logger LOGGER = LoggerFactory.getLogger(DropdownButtonRenderer.class);

    private static final String DROPDOWN_ROLE = "dropdown-button";
    // Role of the ul holding the menu entries. It is protected so subclasses can reuse it.
    protected static final String DROPDOWN_MENU_ROLE = "dropdown-menu";
    private static final String DATA_TOGGLE = "data-toggle";
    private static final String AUTOFOCUS = "autofocus";
    // Class put on the li of a rendered separator.
    protected static final String DIVIDER = "divider";

    @Override
    public void encodeBegin(FacesContext facesContext, UIComponent uiComponent) throws IOException {
        LOGGER.trace("Starting rendering the component");

        ResponseWriter responseWriter = facesContext.getResponseWriter();
        // super.encodeBegin runs before the global div opens, and super.encodeEnd runs after it
        // closes, so whatever the base renderer writes stays outside the div.
        super.encodeBegin(facesContext, uiComponent);

        // 1. Open the global div that encapsulates the button and the dropdown
        this.startEncodingGlobalDiv(responseWriter, uiComponent);

        // 2. Render the button
        this.encodeButton(responseWriter, facesContext, uiComponent);
    }

    @Override
    public void encodeChildren(FacesContext facesContext, UIComponent uiComponent) throws IOException {
        LOGGER.trace("Starting rendering the children of the component");

        ResponseWriter responseWriter = facesContext.getResponseWriter();

        // 3. Render ul to show the dropdown on toggle click
        responseWriter.startElement(Tags.Xhtml.UL.toString(), uiComponent);
        responseWriter.writeAttribute(Tags.Attributes.CLASS.toString(), uiComponent.getAttributes().get(DropdownButtonComponent.PropertyKeys.DROPDOWN_MENU.toString()), null);
        responseWriter.writeAttribute(Tags.Attributes.ROLE.toString(), DROPDOWN_MENU_ROLE, null);

        // 4. Render the children of the drop-down button (action, html:commandLink, repeat, dividers) inside a li
        DropdownButtonComponent dropdownComponent = (DropdownButtonComponent) uiComponent;
        // Every child gets its own li, even a child that is not rendered, in which case the li
        // stays empty.
        for (UIComponent child : dropdownComponent.getChildren()) {
            responseWriter.startElement(Tags.Xhtml.LI.toString(), uiComponent);
            if (child instanceof DropdownActionComponent || child instanceof HtmlCommandLink || child instanceof RepeatComponent) {
                child.encodeAll(facesContext);
            } else if (child instanceof SeparatorComponent) {
                child.encodeAll(facesContext);
                // The class and role are attributes of the element most recently started. They
                // land on the li only as long as the separator has written no element or content
                // of its own.
                if (child.isRendered()) {
                    responseWriter.writeAttribute(Tags.Attributes.CLASS.toString(), DIVIDER, null);
                    super.renderSeparatorRoleAttribute(responseWriter, uiComponent);
                }
            } else {
                // Any other child type stops rendering with the li and ul still open.
                String message = String.format("This component type is not allowed as a children of the DropdownButton: %s", child);
                LOGGER.error(message);
                throw new IllegalStateException(message);
            }
            responseWriter.endElement(Tags.Xhtml.LI.toString());
        }

        // 4. Closure of ul
        responseWriter.endElement(Tags.Xhtml.UL.toString());
    }

    @Override
    public void encodeEnd(FacesContext facesContext, UIComponent uiComponent) throws IOException {
        LOGGER.trace("Starting rendering the component");

        // 5. Closure of global div
        ResponseWriter responseWriter = facesContext.getResponseWriter();
        // Closes the div that startEncodingGlobalDiv always opens, whatever the component type.
        responseWriter.endElement(Tags.Xhtml.DIV.toString());
        super.encodeEnd(facesContext, uiComponent);
    }

    @Override
    public boolean getRendersChildren() {
        // Overriding getRendersChildren method, it is necessary to call renderChildren explicitly
        return true;
    }

    // The div is always started. Class, role and id are written only for a
    // DropdownButtonComponent, and encodeEnd closes the div in every case.
    protected void startEncodingGlobalDiv(ResponseWriter responseWriter, UIComponent uiComponent) throws IOException {
        responseWriter.startElement(Tags.Xhtml.DIV.toString(), uiComponent);

        if (uiComponent instanceof DropdownButtonComponent) {
            DropdownButtonComponent dropdownButtonComponent = (DropdownButtonComponent) uiComponent;
            responseWriter.writeAttribute(Tags.Attributes.CLASS.toString(), dropdownButtonComponent.getStyleClass(), null);
            responseWriter.writeAttribute(Tags.Attributes.ROLE.toString(), DROPDOWN_ROLE, null);
            // The full client id is used, so it includes any naming-container prefixes.
            responseWriter.writeAttribute(Tags.Attributes.ID.toString(), dropdownButtonComponent.getClientId(), null);
        } else {
            return;
        }
    }

    /**
     * Renders the icon of the dropdown button, before its label. <br>
     * Example: <br>
     * <pre>
     * <o:dropdownButton id="myId1" label="Add new">
     *      <o:icon id="icon1" value="new" />
     *          <o:dropdownAction id="actionID1" icon="new" label="Create object" />
     *      <o:divider/>
     *      <o:repeat value="#{bottomBean.menu}" var="entree">
     *          <h:commandLink value="#{entree.label}" onclick="#{entree.onclick}" target="#{entree.target}">
     *              <f:setPropertyActionListener target="#{bottomBean.selectedMenu}" value="#{entree}" />
     *          </h:commandLink>
     *      </o:repeat>
     * </o:dropdownButton>
     * </pre>
     *
     * @param uiComponent the UIComponent to check if an Orion icon has been added to it
     * @param facesContext the context of the JSF
     * @param responseWriter the component to write HTML code
     * @throws IOException
     */
    protected void encodeLeftIcon(UIComponent uiComponent, FacesContext facesContext, ResponseWriter responseWriter) throws IOException {
        DropdownButtonComponent dropdownButtonComponent = (DropdownButtonComponent) uiComponent;
        IconComponent iconComponent = dropdownButtonComponent.getIconComponent();
        // 1. Render the icon before the label if the icon is not null and not empty
        if (iconComponent != null && iconComponent.isRendered() && !iconComponent.isEmptyOrNull()) {
            LOGGER.trace("Rendering icon");
            iconComponent.encodeAll(facesContext);
            // A plain space separates the icon from the label. ButtonRenderer uses "&nbsp;" for
            // the same purpose.
            responseWriter.append(" ");
        }
    }

    /**
     * Writes the HTML tags of the button of the drop-down button.
     *
     * @param responseWriter the component to write HTML code
     * @param uiComponent the drop-down button component
     * @throws IOException
     */
    protected void encodeButton(ResponseWriter responseWriter, FacesContext facesContext, UIComponent uiComponent) throws IOException {
        DropdownButtonComponent dropdownButtonComponent = (DropdownButtonComponent) uiComponent;
        // Class, data-toggle and autofocus must be written before the icon and label, because a
        // ResponseWriter accepts attributes only before an element has content.
        responseWriter.startElement(Tags.Xhtml.BUTTON.toString(), uiComponent);
        responseWriter.writeAttribute(Tags.Attributes.CLASS.toString(), uiComponent.getAttributes().get(DropdownButtonComponent.PropertyKeys.BTN_STYLE_CLASS.toString()), null);
        responseWriter.writeAttribute(DATA_TOGGLE, uiComponent.getAttributes().get(DropdownButtonComponent.PropertyKeys.BTN_DATA_TOGGLE.toString()), null);
        this.encodeAutofocus(uiComponent, responseWriter);
        this.encodeLeftIcon(uiComponent, facesContext, responseWriter);
        // writeText escapes the label. The order inside the button is icon, label, then the
        // right-hand span.
        responseWriter.writeText(dropdownButtonComponent.getLabel(), null);
        this.encodeRightIcon(responseWriter, uiComponent);
        responseWriter.endElement(Tags.Xhtml.BUTTON.toString());
    }

    /**
     * Renders the right icon of the button: a span whose class is the BTN_RIGHT_ICON attribute of the component.
     *
     * @param responseWriter facesContext response writer
     * @param uiComponent the drop-down button component
     *
     * @throws IOException
     */
    protected void encodeRightIcon(ResponseWriter responseWriter, UIComponent uiComponent) throws IOException {
        // The space keeps the label text and the right-hand span apart.
        responseWriter.append(" ");
        responseWriter.startElement(Tags.Xhtml.SPAN.toString(), uiComponent);
        // An empty span whose only content is the class taken from BTN_RIGHT_ICON.
        responseWriter.writeAttribute(Tags.Attributes.CLASS.toString(), uiComponent.getAttributes().get(DropdownButtonComponent.PropertyKeys.BTN_RIGHT_ICON.toString()), null);
        responseWriter.endElement(Tags.Xhtml.SPAN.toString());
    }

    private void encodeAutofocus(UIComponent uiComponent, ResponseWriter responseWriter) throws IOException {
        // 2.2 Render the autofocus if any
        DropdownButtonComponent dropdownButtonComponent = (DropdownButtonComponent) uiComponent;
        Boolean autofocus = dropdownButtonComponent.getAutofocus();
        // autofocus is written as a boolean attribute whose value repeats its name, as in
        // autofocus="autofocus".
        if (autofocus) {
            responseWriter.writeAttribute(AUTOFOCUS, AUTOFOCUS, AUTOFOCUS);
        }
    }
}
