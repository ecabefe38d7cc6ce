package fr.quanenix.agriculture.orion.view.faces.standard.component.action.file;

import javax.faces.component.FacesComponent;

/**
 * Model Show button tag.
 *
 */
@FacesComponent(value = "orion.component.ShowModelButton")
public class ShowModelButtonComponent extends ShowFileButtonComponent {

}
