/*
 * Registers a faces component with the id "orion.component.OutputStyleSheets" in the "orion"
 * family, with no state or logic of its own.
 */
package fr.quanenix.agriculture.orion.view.faces.core.component;

import javax.faces.component.FacesComponent;
import javax.faces.component.UIComponentBase;

@FacesComponent("orion.component.OutputStyleSheets")
public class OutputStyleSheetsComponent extends UIComponentBase {

    @Override
    public String getFamily() {
    	return "orion";
    }
}
