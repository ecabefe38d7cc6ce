package fr.quanenix.agriculture.orion.view.faces.core;

import javax.faces.component.UIComponentBase;
import javax.faces.context.FacesContext;

/**
 * Cette interface définit le contrat d'un configurateur de famille de composants.
 */
public interface FamilyConfigurator {

    /**
     * Sets the family's default values on the given component.
     */
    void applyDefaults(FacesContext context, UIComponentBase component);
    
}
