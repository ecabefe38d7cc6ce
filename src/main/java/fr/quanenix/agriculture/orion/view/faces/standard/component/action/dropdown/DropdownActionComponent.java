/*
 * Supplies the command for one entry in a dropdown list, as a link command kept as a facet of this
 * component.
 */
package fr.quanenix.agriculture.orion.view.faces.standard.component.action.dropdown;

import fr.quanenix.agriculture.orion.view.faces.standard.component.action.AbstractLabelActionComponent;

import javax.faces.component.FacesComponent;
import javax.faces.component.UICommand;
import javax.faces.component.html.HtmlCommandLink;

/**
 * UI Component showing an action in a dropdown item list.
 *
 */
@FacesComponent(value = "orion.component.DropdownAction")
public class DropdownActionComponent extends AbstractLabelActionComponent {
  @Override
  public UICommand createCommandComponent() {
      // A command link renders as an anchor, which fits an entry inside the dropdown list.
      UICommand commandComponent = new HtmlCommandLink();
      commandComponent.setId(generateIdForCommand());
      // The facet key is the command's own generated id, so the command can be found again under
      // that id.
      getFacets().put(commandComponent.getId(), commandComponent);

      return commandComponent;
    }
}
