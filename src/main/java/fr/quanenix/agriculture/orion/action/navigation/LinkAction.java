/*
 * Navigation action preset with the outcome EmptyLinkAction and nothing else configured.
 */
package fr.quanenix.agriculture.orion.action.navigation;

import fr.quanenix.agriculture.orion.action.NavigationAction;

public class LinkAction extends NavigationAction {
	
	public LinkAction() {
		setOutcome("EmptyLinkAction");
	}
	
}
