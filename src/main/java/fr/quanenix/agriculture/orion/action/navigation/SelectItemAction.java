/*
 * Navigation action preset with localized tooltip and icon, empty label and EmptyLinkAction
 * outcome.
 */
package fr.quanenix.agriculture.orion.action.navigation;

import fr.quanenix.agriculture.orion.action.NavigationAction;
import fr.quanenix.agriculture.orion.i18n.Messages;

public class SelectItemAction extends NavigationAction {
	
	public SelectItemAction() {
		setTooltip(Messages.getMessage("action.navigation.SelectItemAction.tooltip"));
		setIcon(Messages.getMessage("action.navigation.SelectItemAction.icon"));
		// Label is empty text, not a looked-up message.
		setLabel("");
		setOutcome("EmptyLinkAction");
	}
	
}
