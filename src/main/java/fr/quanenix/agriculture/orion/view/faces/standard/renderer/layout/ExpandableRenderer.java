/*
 * Writes an expandable block's children to the response only while the block is not folded, adding
 * no wrapping markup of its own.
 */
package fr.quanenix.agriculture.orion.view.faces.standard.renderer.layout;

import fr.quanenix.agriculture.orion.view.faces.core.renderer.AbstractBaseRenderer;
import fr.quanenix.agriculture.orion.view.faces.standard.component.layout.ExpandableComponent;

import java.io.IOException;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.render.FacesRenderer;

/**
 * Renderer for expandable component.
 */
@FacesRenderer(componentFamily = "orion", rendererType = "orion.renderer.xhtml.Expandable")
public class ExpandableRenderer extends AbstractBaseRenderer {

    /**
     * Returning true makes the framework call encodeChildren below rather than encoding each child
     * itself, which is what lets the folded check take effect.
     */
    @Override
    public boolean getRendersChildren() {
        return true;
    }

    @Override
    public void encodeChildren(final FacesContext context, final UIComponent component) throws IOException {

        // The cast throws ClassCastException if this renderer is bound to any other component
        // type.
        final ExpandableComponent expandableComponent = (ExpandableComponent) component;

        // Check if the block is on folded state.
        if (!expandableComponent.getFolded()) {
            // Encode the children of the ExpandableComponent.
            for (final UIComponent child : component.getChildren()) {
                child.encodeAll(context);
            }
        }
    }
}
