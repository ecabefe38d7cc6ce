/*
 * Renders action components by wrapping the base renderer's output inside the component's inner
 * command component. encodeBegin opens the command component before the base begin, and encodeEnd
 * closes it after the base end. The command markup therefore encloses the base output and the
 * children. Because getRendersChildren returns true, JSF calls encodeChildren here. That method
 * encodes every child only while the action component is rendered.
 */
package fr.quanenix.agriculture.orion.view.faces.standard.renderer.action;

import fr.quanenix.agriculture.orion.view.faces.core.renderer.AbstractBaseRenderer;
import fr.quanenix.agriculture.orion.view.faces.standard.component.action.AbstractActionComponent;

import java.io.IOException;
import java.util.Iterator;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AbstractActionRenderer extends AbstractBaseRenderer {

    protected static final Logger LOGGER = LoggerFactory.getLogger(AbstractActionRenderer.class);

    @Override
    public void encodeBegin(FacesContext facesContext, UIComponent uiComponent) throws IOException {
        LOGGER.trace("Starting rendering the component");

        // The command component's own renderer writes the opening markup. It must come before
        // super.encodeBegin so the nesting mirrors the reverse order used in encodeEnd.
        AbstractActionComponent abstractActionComponent = (AbstractActionComponent) uiComponent;
        UIComponent commandComponent = abstractActionComponent.getCommandComponent();
        commandComponent.encodeBegin(facesContext);
        super.encodeBegin(facesContext, uiComponent);
    }

    @Override
    public void encodeChildren(FacesContext facesContext, UIComponent uiComponent) throws IOException {
        LOGGER.trace("Starting rendering the children of the component");

        AbstractActionComponent abstractActionComponent = (AbstractActionComponent) uiComponent;
        // The children will only be rendered if the component is also rendered
        if (abstractActionComponent.isRendered()) {
            // Each child is encoded in full (begin, children, end) in list order.
            for ( Iterator<UIComponent> iterator = uiComponent.getChildren().iterator(); iterator.hasNext(); ) {
                UIComponent child = iterator.next();
                child.encodeAll(facesContext);
            }
        } else {
            return;
        }
    }

    @Override
    public void encodeEnd(FacesContext facesContext, UIComponent uiComponent) throws IOException {
        LOGGER.trace("Starting rendering the component");

        // Reverse of encodeBegin: the base end is written first, then the command component is
        // closed, so the elements stay properly nested.
        super.encodeEnd(facesContext, uiComponent);
        AbstractActionComponent abstractActionComponent = (AbstractActionComponent) uiComponent;
        UIComponent commandComponent = abstractActionComponent.getCommandComponent();
        commandComponent.encodeEnd(facesContext);
    }

    @Override
    public boolean getRendersChildren() {
        // Overriding getRendersChildren method, it is necessary to call renderChildren explicitly
        return true;
    }
}
