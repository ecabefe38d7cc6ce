/*
 * Registers the MessagesPager component type, which has no behaviour of its own beyond
 * AbstractBaseComponent.
 */
package fr.quanenix.agriculture.orion.view.faces.standard.component.message;

import fr.quanenix.agriculture.orion.view.faces.core.AbstractBaseComponent;

import javax.faces.component.FacesComponent;

@FacesComponent("orion.component.MessagesPager")
public class MessagesPagerComponent extends AbstractBaseComponent {
	

}
