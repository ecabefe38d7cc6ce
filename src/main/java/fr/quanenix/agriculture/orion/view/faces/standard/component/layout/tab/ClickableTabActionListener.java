/*
 * Handles a click on a clickable tab. Unless the tab's action is a CanSelectPanel, it sets the
 * selected id of the nearest TabPanelsComponent ancestor to the tab's target.
 */
package fr.quanenix.agriculture.orion.view.faces.standard.component.layout.tab;

import javax.faces.component.UIComponent;
import javax.faces.event.AbortProcessingException;
import javax.faces.event.ActionEvent;
import javax.faces.event.ActionListener;

public class ClickableTabActionListener implements ActionListener {

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void processAction(ActionEvent event) throws AbortProcessingException {
		// The cast expects the command component to sit directly under the ClickableTabComponent;
		// any other parent throws ClassCastException.
		ClickableTabComponent clickableTabComponent = (ClickableTabComponent) event.getComponent().getParent();
		if (!clickableTabComponent.useCanSelectPanelAction()) {
			// L'action ne libère pas l'utilisateur du choix de la gestion de l'onglet sous-jacent
			// (implémente l'interface CanSelectPanel), il faut par conséquent juste changer
			// l'onglet sélectionné.
			selectTab(clickableTabComponent);
		}
	}

	/**
	 * Walks up the parent chain, starting with the given component itself, until a
	 * TabPanelsComponent is found or the root is passed.
	 */
	protected TabPanelsComponent findTabsComponent(UIComponent current) {
		if (current == null) {
			return null;
		}
		if (current instanceof TabPanelsComponent) {
			return (TabPanelsComponent) current;
		}
		return findTabsComponent(current.getParent());
	}

	protected void selectTab(ClickableTabComponent clickableTabComponent) throws IllegalStateException {
		TabPanelsComponent tabPanelsComponent = findTabsComponent(clickableTabComponent);
		if (tabPanelsComponent == null) {
			throw new IllegalStateException("ClickableTabControlComponent has no TabsComponent parent");
		} else {
			tabPanelsComponent.setSelected(clickableTabComponent.getTarget());
		}
	}

}
