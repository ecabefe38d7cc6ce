package fr.quanenix.agriculture.orion.view.faces.standard.component.action.file;

import javax.faces.component.FacesComponent;

/**
 * Model Show action tag.
 *
 */
@FacesComponent(value = "orion.component.ShowModelAction")
public class ShowModelActionComponent extends ShowFileActionComponent {

}
