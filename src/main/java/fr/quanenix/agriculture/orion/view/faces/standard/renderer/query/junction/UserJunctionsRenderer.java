/*
 * Renders a user-junction component. It narrows the inherited attribute step to style attributes
 * only. Its children pass first runs the inherited output rendering, then fully encodes every
 * child that is not a UserJunctionComponent.
 */
package fr.quanenix.agriculture.orion.view.faces.standard.renderer.query.junction;

import fr.quanenix.agriculture.orion.view.faces.standard.component.query.junction.UserJunctionComponent;
import fr.quanenix.agriculture.orion.view.faces.standard.renderer.property.OutputPropertyRenderer;

import java.io.IOException;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;
import javax.faces.render.FacesRenderer;

@FacesRenderer(componentFamily = "orion", rendererType = "orion.renderer.junction.UserJunctions")
public class UserJunctionsRenderer extends OutputPropertyRenderer {

	/**
	 * Overrides the inherited attribute step so that only the style attributes are written for
	 * this component.
	 */
	@Override
	protected void encodeAttributes(FacesContext context,
			ResponseWriter writer, UIComponent component) throws IOException {
		
		encodeStyleAttributes(context, writer, component);
	}

	@Override
	public void encodeChildren(FacesContext facesContext, UIComponent component) throws IOException {
		
		super.encodeOutputComponent(facesContext,component);
		// les expressions que la jonction choisie combine (les balises de jonction sont les choix de la liste)
		for (UIComponent child : component.getChildren()) {
			// UserJunctionComponent children are skipped by this loop. Each other child is encoded
			// with encodeAll, which covers its own begin, children and end, in child order.
			if (!(child instanceof UserJunctionComponent)) {
				child.encodeAll(facesContext);
			}
		}
	}

}
