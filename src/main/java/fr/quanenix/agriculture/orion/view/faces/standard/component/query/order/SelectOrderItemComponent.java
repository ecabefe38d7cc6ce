/*
 * Registers orion.component.SelectOrderItem as a plain UISelectItem, adding no behaviour of its
 * own.
 */
package fr.quanenix.agriculture.orion.view.faces.standard.component.query.order;

import javax.faces.component.FacesComponent;
import javax.faces.component.UISelectItem;

@FacesComponent("orion.component.SelectOrderItem")
public class SelectOrderItemComponent extends UISelectItem {

}
