/*
 * Holds the list built by MenuBusinessAction, ordered from the selected object out to its
 * top-level ancestor, so it can be kept in navigation state.
 */
package fr.quanenix.agriculture.orion.action.navigation.menu;

import java.util.List;

public class MenuBusinessSelection {
	
	@SuppressWarnings("unchecked")
	List selectionPath;
	
	@SuppressWarnings("unchecked")
	public List getSelectionPath() {
		return selectionPath;
	}

	@SuppressWarnings("unchecked")
	public void setSelectionPath(List selectionPath) {
		this.selectionPath = selectionPath;
	}
	
	@SuppressWarnings("unchecked")
	public MenuBusinessSelection(List selectionPath) {
		this.selectionPath = selectionPath;
	}

}
