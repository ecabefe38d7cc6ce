/*
 * Faces listener contract with a single callback that receives the UIComponent it concerns.
 */
package fr.quanenix.agriculture.orion.view.faces.standard.component.property.event;

import javax.faces.component.UIComponent;
import javax.faces.event.FacesListener;

public interface EarlyPreRenderComponent extends FacesListener {

    public void earlyPreRender(UIComponent component);

}
