/*
 * Selects the next JSF view by passing a String outcome to the application's navigation handler,
 * and keeps whatever was last passed in so getLastView can return it.
 */
package fr.quanenix.agriculture.orion.view.faces.core;

import fr.quanenix.agriculture.orion.view.ViewSelector;

import javax.faces.application.Application;
import javax.faces.context.FacesContext;

/**
 * Implémentation de {@link ViewSelector} pour JavaServerFaces.
 */
public class FacesViewSelector implements ViewSelector {

    /** Dernière vue sélectionnée */
    protected Object lastViewRoot = null;

    public void selectView(Object nextView) {
        FacesContext facesContext = FacesContext.getCurrentInstance();
        // Without a current FacesContext, or for a non-String view, no navigation happens, but the
        // value is still recorded.
        if (facesContext != null && nextView instanceof String) {
            Application application = facesContext.getApplication();
            application.getNavigationHandler().handleNavigation(facesContext, null, (String) nextView);
        }
        lastViewRoot = nextView;
    }
    
    public Object getLastView() {
    	return lastViewRoot;
    }
}
