/*
 * Navigation action preset with localized tooltip, icon and label and the EmptyLinkAction outcome.
 */
package fr.quanenix.agriculture.orion.action.navigation;

import fr.quanenix.agriculture.orion.action.NavigationAction;
import fr.quanenix.agriculture.orion.i18n.Messages;

public class ModifyAction extends NavigationAction {
	
	public ModifyAction() {
		// Keys share the prefix action.navigation.ModifyAction, followed by the property name.
		setTooltip(Messages.getMessage("action.navigation.ModifyAction.tooltip"));
		setIcon(Messages.getMessage("action.navigation.ModifyAction.icon"));
		setLabel(Messages.getMessage("action.navigation.ModifyAction.label"));
		setOutcome("EmptyLinkAction");
	}
	
}
