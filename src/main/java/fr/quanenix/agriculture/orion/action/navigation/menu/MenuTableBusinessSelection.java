/*
 * Wraps the single object chosen by MenuTableBusinessAction so it can sit in navigation state
 * under this class's name.
 */
package fr.quanenix.agriculture.orion.action.navigation.menu;

public class MenuTableBusinessSelection {
	
	Object selection;

	public Object getSelection() {
		return selection;
	}

	public void setSelection(Object selection) {
		this.selection = selection;
	}

	public MenuTableBusinessSelection(Object selection) {
		this.selection = selection;
	}
	
}
