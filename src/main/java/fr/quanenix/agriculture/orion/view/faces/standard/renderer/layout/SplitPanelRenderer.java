package fr.quanenix.agriculture.orion.view.faces.standard.renderer.layout;

import fr.quanenix.agriculture.orion.i18n.Messages;
import fr.quanenix.agriculture.orion.view.faces.core.renderer.Tags;
import fr.quanenix.agriculture.orion.view.faces.standard.component.icon.IconComponent;
import fr.quanenix.agriculture.orion.view.faces.standard.component.layout.SplitPanelComponent;

import java.io.IOException;
import java.util.Map;

import javax.faces.application.ResourceDependencies;
import javax.faces.application.ResourceDependency;
import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;
import javax.faces.render.FacesRenderer;

/**
 * Rendering the component SplitPanel.
 */
@FacesRenderer(componentFamily = "orion", rendererType = "orion.renderer.xhtml.SplitPanel")
@ResourceDependencies({
    // The stylesheet goes into the head and the script into the body, and both names resolve
    // through themeService at render time.
    @ResourceDependency(
        library = "#{themeService.name}",
        name = "#{themeService.stylesheetType}/orion-splitPanel.#{themeService.stylesheetExt}",
        target = "head"),
    @ResourceDependency(
            library = "js",
            name = "orion-splitPanel.#{themeService.scriptExt}",
            target = "body")
})
public class SplitPanelRenderer extends LayoutRenderer {

    // Used both as the fold handle's class and as the suffix of its id.
    public static final String FOLD_SPLIT_PANE_CLASS = "foldSplitPane";

    // Only one fold handle is written, placed before the children for a hidden LEFT pane and after
    // them for a hidden RIGHT pane. A null or other hiddenPanel value writes none.
    @Override
    public void encodeChildren(final FacesContext context, final UIComponent component) throws IOException {
        final SplitPanelComponent splitPanelComponent = (SplitPanelComponent) component;

        // With the constant on the left, a null hiddenPanel simply fails the check and does not
        // throw.
        if (SplitPanelComponent.Position.LEFT.toString().equals(splitPanelComponent.getHiddenPanel())) {
            encodeFoldSplitPaneAttributes(context, component, SplitPanelComponent.Position.LEFT);
        }

        super.encodeChildren(context, component);

        if (SplitPanelComponent.Position.RIGHT.toString().equals(splitPanelComponent.getHiddenPanel())) {
            encodeFoldSplitPaneAttributes(context, component, SplitPanelComponent.Position.RIGHT);
        }
    }

    /**
     * Add the attributes for the splitPane folded component
     *
     * @param context the FacesContext
     * @param component the split panel component
     * @param position the position of the folded pane
     * @throws IOException in error during output writing.
     */
    protected void encodeFoldSplitPaneAttributes(final FacesContext context, final UIComponent component, final SplitPanelComponent.Position position) throws IOException {
        final ResponseWriter responseWriter = context.getResponseWriter();

        // Write the begin of the container element : <div>
        responseWriter.startElement(Tags.Xhtml.DIV.toString(), null);

        // For example, client id "form:split" gives "form:split-foldSplitPane", which stays unique
        // because at most one handle is written per panel.
        responseWriter.writeAttribute(Tags.Attributes.ID.toString(), component.getClientId() + "-" + FOLD_SPLIT_PANE_CLASS, null);
        // Gives "foldSplitPane" followed by the position's own class, for example "foldSplitPane"
        // plus the LEFT class.
        responseWriter.writeAttribute(Tags.Attributes.CLASS.toString(), FOLD_SPLIT_PANE_CLASS + " " + position.getStyleClass(), null);

        // The handle and its icon share the same localized title, read from the position's key.
        responseWriter.writeAttribute(Tags.Attributes.TITLE.toString(), Messages.getMessage(position.getTitleI18nKey()), null);

        // Render the fold icon
        encodeIcon(context, component, position);

        responseWriter.endElement(Tags.Xhtml.DIV.toString());
    }

    /**
     * Encode the dynamic icon on the split pane
     *
     * @param context the FacesContext
     * @param component the split panel component
     * @param position the position of the folded pane
     * @throws IOException in error during output writing.
     */
    protected void encodeIcon(final FacesContext context, final UIComponent component, final SplitPanelComponent.Position position) throws IOException {
        // render closing icons
        final SplitPanelComponent splitPanelComponent = (SplitPanelComponent) component;
        // The icon's title and style class are overwritten on every call, so any earlier values
        // are replaced by this position's values.
        final IconComponent iconComponent = splitPanelComponent.getIconFoldPanel();
        final Map<String, Object> attributes = iconComponent.getAttributes();
        iconComponent.setTitle(Messages.getMessage(position.getTitleI18nKey()));
        // The style class is set through the attributes map, not through a setter.
        attributes.put(Tags.Attributes.STYLE_CLASS.toString(), position.getIconStyleClass());
        // The icon is encoded before endElement, so it lands inside the fold handle div.
        iconComponent.encodeAll(context);
    }
}
