/*
 * SelectItemAction variant that sets its label empty again after the parent constructor.
 */
package fr.quanenix.agriculture.orion.action.navigation;

public class ShortCutAction extends SelectItemAction {
	
	public ShortCutAction() {
		setLabel("");
	}
	
}
