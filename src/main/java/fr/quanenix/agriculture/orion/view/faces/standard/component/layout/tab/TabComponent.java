/*
 * Decides whether a tab is the selected one by comparing two ids: the selected id held by the
 * nearest TabPanelsComponent ancestor, and the target of the first ClickableTabComponent found
 * below the tab.
 */
package fr.quanenix.agriculture.orion.view.faces.standard.component.layout.tab;

import fr.quanenix.agriculture.orion.view.faces.standard.component.layout.LayoutComponent;

import java.util.Iterator;

import javax.faces.component.FacesComponent;
import javax.faces.component.UIComponent;

/**
 * Onglet qui englobe TabControl lié à l'activation de l'onglet et TabPanel qui est le contenu du panneau
 * associé à l'onglet.
 * 
 */
@FacesComponent("orion.component.Tab")
public class TabComponent extends LayoutComponent {

	/**
	 * Indique si l'onglet est sélectionné.
	 * @return true si l'onglet correspond à l'onglet en cours de sélection
	 */
	public boolean isSelected() {
		// This check comes first, so a tab outside any TabPanelsComponent fails even when it has
		// no clickable control.
		TabPanelsComponent tabsComponent = findTabPanelsComponent(this);
		if (tabsComponent == null) {
			throw new IllegalStateException("TabControl has no TabPanelsComponent parent");
		}

		String selectedId = tabsComponent.getSelected();

		ClickableTabComponent clickableTabControlComponent = findClickableTabControl(this);
		if (clickableTabControlComponent == null) {
			// A tab with no clickable control is never reported as selected.
			return false;
		}

		String targetId = clickableTabControlComponent.getTarget();
		if (targetId == null) {
			throw new IllegalStateException("Target should not be null");
		}

		// A null selectedId gives false, since equals is called on the target, which is known to
		// be non-null.
		return targetId.equals(selectedId);
	}

	protected final TabPanelsComponent findTabPanelsComponent(UIComponent current) {
		if (current == null) {
			return null;
		}
		if (current instanceof TabPanelsComponent) {
			return (TabPanelsComponent) current;
		}
		return findTabPanelsComponent(current.getParent());
	}

	/**
	 * Depth-first search through facets and children, starting with the component itself, so the
	 * first match in tree order wins.
	 */
	public ClickableTabComponent findClickableTabControl(UIComponent current) {
		if (current == null) {
			return null;
		}
		if (current instanceof ClickableTabComponent) {
			return (ClickableTabComponent) current;
		}

		Iterator<UIComponent> childrenIt = current.getFacetsAndChildren();
		while (childrenIt.hasNext()) {
			UIComponent child = childrenIt.next();
			UIComponent result = findClickableTabControl(child);
			if (result != null) {
				return (ClickableTabComponent) result;
			}
		}
		return null;
	}

}
