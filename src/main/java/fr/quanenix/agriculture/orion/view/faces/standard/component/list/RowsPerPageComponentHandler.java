/*
 * Facelets handler for the rows-per-page controller component that fills a childless component
 * with an included facelet. When no content path is set, the FamilyConfigurator defaults are
 * applied first to supply one. A component that already has children keeps them and gets no
 * included content.
 */
package fr.quanenix.agriculture.orion.view.faces.standard.component.list;

import fr.quanenix.agriculture.o2.kernel.Inject;
import fr.quanenix.agriculture.orion.view.faces.core.FamilyConfigurator;

import java.io.IOException;

import javax.faces.component.UIComponent;
import javax.faces.view.facelets.ComponentConfig;
import javax.faces.view.facelets.ComponentHandler;
import javax.faces.view.facelets.FaceletContext;

public class RowsPerPageComponentHandler extends ComponentHandler{
	
	public RowsPerPageComponentHandler( ComponentConfig p_componentConfig ) {
		super(p_componentConfig);
	}


    /**
     * When the component has no child, applies the defaults if no content 
     * path is set, then includes the content facelet.
     */
	@Override
	public void onComponentPopulated(FaceletContext faceletContext, UIComponent component, UIComponent parent) {
		// Throws ClassCastException if the handler is attached to any other component type.
		RowsPerPageControllerComponent rowsPerPageControllerComponent = (RowsPerPageControllerComponent)component;
		String contentPath = rowsPerPageControllerComponent.getContentPath();
		if (rowsPerPageControllerComponent.getChildCount() == 0) {
			// --- if content path is not set then set it ! 
			if (null == contentPath) {
				this.familyConfigurator.applyDefaults(
						faceletContext.getFacesContext(),
						rowsPerPageControllerComponent);
				contentPath = rowsPerPageControllerComponent.getContentPath();
			}
			try {
				// An IOException from the include is rethrown as IllegalStateException whose
				// message names the path.
				faceletContext.includeFacelet(component, contentPath);
			} catch (IOException e) {
				throw new IllegalStateException(String.format("Invalid path : %s", contentPath));
			}
		}

		// The superclass callback runs last, after any included content has been added.
		super.onComponentPopulated(faceletContext, component, parent);
	}
	
	/**
	 * Injected configurator used only when the component has no children and no content path.
	 */
	@Inject
	private FamilyConfigurator familyConfigurator;
}
