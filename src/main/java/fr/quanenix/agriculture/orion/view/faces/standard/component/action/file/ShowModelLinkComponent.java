package fr.quanenix.agriculture.orion.view.faces.standard.component.action.file;

import javax.faces.component.FacesComponent;

/**
 * Model Show link tag.
 *
 */
@FacesComponent(value = "orion.component.ShowModelLink")
public class ShowModelLinkComponent extends ShowFileLinkComponent {

}
