/*
 * Registers the inherited base component under the Faces type orion.component.Block and adds no
 * behavior of its own.
 */
package fr.quanenix.agriculture.orion.view.faces.standard.component.property.input;

import fr.quanenix.agriculture.orion.view.faces.core.AbstractBaseComponent;

import javax.faces.component.FacesComponent;

@FacesComponent("orion.component.Block")
public class BlockComponent extends AbstractBaseComponent {

}
