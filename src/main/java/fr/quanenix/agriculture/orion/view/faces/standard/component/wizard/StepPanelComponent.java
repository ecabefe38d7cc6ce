package fr.quanenix.agriculture.orion.view.faces.standard.component.wizard;

import fr.quanenix.agriculture.orion.view.faces.standard.component.layout.tab.TabPanelComponent;

import javax.faces.component.FacesComponent;

/**
 * Composant wrapping d'un contenu de pas d'un assistant (wizard/stepper).
 * <p>
 * Les tags orion:step et orion:stepPanel/stepPanels travaillent en binôme et doivent logiquement avoir les mêmes
 * identifiants afin d'être correctement associés.
 * <p>
 * En revanche il est nécessaire de distinguer le tag class :
 * <ul>
 * <li>orion:step génère généralement des onglets sur les différents pas</li>
 * <li>orion:stepPanel génère les panneaux de saisie correspondant à chaque pas</li>
 * </ul>
 */
@FacesComponent("orion.component.StepPanel")
public class StepPanelComponent extends TabPanelComponent
{
}
