/*
 * Panel selection action, inherited from SelectPanelAction, with localized label and tooltip and a
 * null outcome.
 */
package fr.quanenix.agriculture.orion.action.navigation;

import fr.quanenix.agriculture.orion.i18n.Messages;

public class SelectTabAction extends SelectPanelAction {
	
	public SelectTabAction() {
		setLabel(Messages.getMessage("action.navigation.SelectTabAction.label"));
		// Restates the null outcome the parent constructor already sets.
		setOutcome(null);
		setTooltip(Messages.getMessage("action.navigation.SelectTabAction.tooltip"));
	}
	
}
