package fr.quanenix.agriculture.orion.view.faces.standard.component.action.navigation;

import javax.faces.component.FacesComponent;

/**
 * To represent a rendered link to an ORION's business task.
 */
@FacesComponent("orion.component.BusinessLink")
public class BusinessLinkComponent extends LinkComponent {

}
