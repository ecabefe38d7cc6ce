package fr.quanenix.agriculture.orion.view.faces.standard.renderer.list;

import fr.quanenix.agriculture.orion.view.faces.core.renderer.AbstractBaseRenderer;

import javax.faces.render.FacesRenderer;

/**
 * Renderer de <code>SlaveList</code>.
 * 
 * 
 */
@FacesRenderer(componentFamily = "orion", rendererType = "orion.renderer.xhtml.SlaveList")
public class SlaveListRenderer extends AbstractBaseRenderer {

    
}
