package fr.quanenix.agriculture.orion.view.faces.core;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;

/**
 * Permet d'injecter des controleurs dans un component UI faces en fonction d'une strategy. 
 * 
 */
public interface InjectControllerStrategy {
	
	/**
	 * Injecte un controller dans le component passé.
	 * 
	 * @param context
	 * @param component
	 */
	void inject(FacesContext context, UIComponent component);
	
	/**
	 * Resolves controller container ref from current context and triggering component
	 *  
	 * @param context
	 * @param component
	 */
	String resolveContainerRef(FacesContext context, UIComponent component);
	
	
}
