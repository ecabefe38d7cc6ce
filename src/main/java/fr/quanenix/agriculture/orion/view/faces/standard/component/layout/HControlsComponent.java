package fr.quanenix.agriculture.orion.view.faces.standard.component.layout;

import javax.faces.component.FacesComponent;

/**
 * Cette classe sert à mapper une balise JSF.
 * Elle ne ajoute aucun comportement particulier, autre que celui défini dans la classe mère.
 * Le comportement effectif est défini dans le Renderer courant positionné dans le faces-config.xml.
 *
 */
@FacesComponent("orion.component.HControls")
public class HControlsComponent extends AbstractControlsComponent {

}
