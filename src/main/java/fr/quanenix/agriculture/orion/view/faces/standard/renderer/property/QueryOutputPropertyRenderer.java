package fr.quanenix.agriculture.orion.view.faces.standard.renderer.property;

import fr.quanenix.agriculture.orion.view.faces.standard.component.query.OperatorsComponent;
import fr.quanenix.agriculture.orion.view.faces.standard.component.query.OperatorsHolder;

import java.io.IOException;
import java.util.List;

import javax.faces.application.ResourceDependencies;
import javax.faces.application.ResourceDependency;
import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.render.FacesRenderer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Render a query property: the operators component first, then the same structure
 * as {@link OutputPropertyRenderer}.
 */
@FacesRenderer(componentFamily = "orion", rendererType = "orion.renderer.xhtml.QueryOutputText")
@ResourceDependencies(value = {
    @ResourceDependency(library = "#{themeService.name}", name = "#{themeService.stylesheetType}/orion-form.#{themeService.stylesheetExt}", target = "head"),
    @ResourceDependency(library = "#{themeService.name}", name = "#{themeService.stylesheetType}/orion-popover.#{themeService.stylesheetExt}", target = "head") ,
    @ResourceDependency(library = "bootstrap", name = "js/bootstrap-tooltip.#{themeService.scriptExt}", target = "body"),
    @ResourceDependency(library = "bootstrap", name = "js/bootstrap-popover.#{themeService.scriptExt}", target = "body"),
    @ResourceDependency(library = "js", name = "orion-popover.#{themeService.scriptExt}", target = "body") ,
    @ResourceDependency(library = "js", name="orion-form.#{themeService.scriptExt}", target="body"),
    @ResourceDependency(library = "js", name="orion-form_#{lang}.#{themeService.scriptExt}", target="body")
        })
public class QueryOutputPropertyRenderer extends OutputPropertyRenderer {
    
    private static final Logger LOGGER = LoggerFactory.getLogger(QueryOutputPropertyRenderer.class);

    /**
     * the method encoding operators, the wrapped components, then the natural children
     * @param facesContext the current faces context
     * @param component the property component
     * @throws IOException if an input/output error occurs writing the XML response
     */
    @Override
    public void encodeChildren(FacesContext facesContext, UIComponent component) throws IOException {
        // The operators are written before everything else, even before the anchor.
        encodeOperators(facesContext, component);
        encodeWrappedComponents(facesContext, component);
        encodeNaturalChildren(component, facesContext);
    }
    
    // operators are already encoded by encodeOperators
    @Override
    protected void encodeNaturalChildren(UIComponent component, FacesContext facesContext) throws IOException {
        List<UIComponent> children = component.getChildren();
        for (UIComponent child : children) {
            // The operators were already written by encodeOperators, so without this filter they
            // would appear twice. Every OperatorsComponent child is skipped, not only the one
            // returned by getOperatorsComponent.
            if (! (child instanceof OperatorsComponent))
                child.encodeAll(facesContext);
        }
    }
    
    /**
     * Encode the operators component, if any.<br/> These are the selectable operators.
     *
     * @param facesContext Object facesContext. Must not be null.
     * @param component Object component. Must not be null.
     * @throws IOException if an input/output error occurs writing the XML response
     */
    protected void encodeOperators(FacesContext facesContext, UIComponent component)
            throws IOException {

        // The component must implement OperatorsHolder, otherwise this cast throws
        // ClassCastException.
        OperatorsHolder operatorsHolder = (OperatorsHolder) component;
        OperatorsComponent operatorsComponent = operatorsHolder.getOperatorsComponent();

        // A property without operators is a normal case, so it is only logged at debug level.
        if (operatorsComponent == null) {
            LOGGER.debug("Nothing to encode, no operators");
        } else {
            operatorsComponent.encodeAll(facesContext);
        }
    }
}
