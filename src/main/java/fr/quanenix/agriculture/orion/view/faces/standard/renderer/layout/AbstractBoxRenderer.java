package fr.quanenix.agriculture.orion.view.faces.standard.renderer.layout;

import fr.quanenix.agriculture.orion.view.faces.core.renderer.AbstractBaseRenderer;

/**
 * Abstract renderer for box references to be extended by :
 * <ul>
 * <li><a href="../../component/layout/BoxComponent.html">BoxComponent</a></li>
 * <li><a href="../../component/layout/BoxHeaderComponent.html">BoxHeaderComponent</a></li>
 * <li><a href="../../component/layout/BoxBodyComponent.html">BoxBodyComponent</a></li>
 * <li><a href="../../component/layout/BoxAltComponent.html">BoxAltComponent</a></li>
 * </ul>
 *
 */
public abstract class AbstractBoxRenderer extends AbstractBaseRenderer {

    /*
     * (non-Javadoc)
     * @see javax.faces.render.Renderer#getRendersChildren()
     */
    @Override
    public boolean getRendersChildren() {
        // Every box renderer inherits this. BoxBodyRenderer relies on it to choose which children
        // to encode.
        return true;
    }
}
