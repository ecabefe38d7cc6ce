/*
 * Renders a file link through the inherited link renderer, but writes nothing for the link itself
 * when the component's value is null. encodeBegin and encodeEnd make the same test, so no start
 * markup is written without its matching end.
 */
package fr.quanenix.agriculture.orion.view.faces.standard.renderer.action.file;

import fr.quanenix.agriculture.orion.view.faces.standard.component.action.file.ShowFileLinkComponent;
import fr.quanenix.agriculture.orion.view.faces.standard.renderer.action.LinkRenderer;

import java.io.IOException;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.render.FacesRenderer;

/**
 * Renderer for the file link
 */
@FacesRenderer(componentFamily = "orion", rendererType = "orion.renderer.xhtml.ShowFileLink")
public class ShowFileLinkRenderer extends LinkRenderer {
    /**
     * {@inheritDoc}
     */
    @Override
    public void encodeBegin(FacesContext context, UIComponent component) throws IOException {
        ShowFileLinkComponent showFileLinkComponent = (ShowFileLinkComponent) component;
        // A null value means there is no file to link to, so returning here skips the whole
        // inherited begin markup.
        if (showFileLinkComponent.getValue() == null) {
            return;
        }
        super.encodeBegin(context, component);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void encodeEnd(FacesContext context, UIComponent component) throws IOException {
        ShowFileLinkComponent showFileLinkComponent = (ShowFileLinkComponent) component;
        // Same test as encodeBegin, so end markup is only written when the begin half was written
        // too.
        if (showFileLinkComponent.getValue() == null) {
            return;
        }
        super.encodeEnd(context, component);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean getRendersChildren() {
        // Returning false leaves child encoding to the framework, which encodes each child between
        // encodeBegin and encodeEnd.
        return false;
    }

}
