package fr.quanenix.agriculture.orion.view.faces.standard.component.wizard;

import fr.quanenix.agriculture.orion.action.navigation.SelectPanelAction;

/**
 * Action permettant de changer de pas d'un assistant (sélection du pas qui sera affiché).
 */
public class SelectStepPanelAction extends SelectPanelAction
{
}
