/*
 * Adapts a JSF tab panels component to the TabPanelsView interface, passing selection, disabled
 * and rendered state by panel id to the component it holds. The view remembers the last selected
 * panel id so that initialize can select it again once a component has been set. clean drops the
 * component, after which canSelectTabbedPanel returns false and getPanelIds returns an empty
 * array, but the remembered id stays. Setting a tabs component also copies its controller
 * reference into controllerName.
 */
package fr.quanenix.agriculture.orion.view.faces.tab;

import fr.quanenix.agriculture.orion.view.TabPanelsView;
import fr.quanenix.agriculture.orion.view.faces.standard.component.layout.tab.TabPanelComponent;
import fr.quanenix.agriculture.orion.view.faces.standard.component.layout.tab.TabPanelsComponent;
import fr.quanenix.agriculture.orion.view.faces.standard.component.layout.tab.TabsComponent;
import fr.quanenix.agriculture.orion.view.faces.standard.component.wizard.StepPanelsComponent;

import java.util.ArrayList;
import java.util.List;

import javax.faces.event.FacesListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FacesTabPanelsView implements TabPanelsView, FacesListener {
	private static final Logger LOGGER = LoggerFactory.getLogger(FacesTabPanelsView.class);
	private TabPanelsComponent tabPanelsComponent;
	private String lastSelectedPanelId;
	private String label = null;
	private boolean modified = false;
	private TabsComponent tabsComponent;
	private String controllerName;

	public void update() {
        // Nothing to do
    }

	/**
	 * Selects the remembered panel again: a null id does nothing, a missing component only logs a
	 * warning, and a StepPanelsComponent keeps its own selection.
	 */
	public void initialize() {
		// FIXME Que faire si le this.lastSelectedPanelId n'existe pas ? C'est l'écran qui a tranché initialement.
		if (this.lastSelectedPanelId != null) {
			if(this.tabPanelsComponent == null){
				LOGGER.warn("tabPanelsComponent must not be null to automatically select last selected tab : {}.", lastSelectedPanelId);
			} else if (!(this.tabPanelsComponent instanceof StepPanelsComponent)){
				// Step panels are not reselected here
				this.tabPanelsComponent.setSelected(this.lastSelectedPanelId);
			}
		}
	}

    /**
     * lastSelectedPanelId is kept, so calling setTabPanelsComponent and then initialize can
     * restore the selection on a new component.
     */
    public void clean() {
        this.tabPanelsComponent = null;
    }

    @Override
	public boolean canSelectTabbedPanel() {
		if (this.tabPanelsComponent != null) {
			return true;
		}
		return false;
	}

	@Override
	public void selectPanel(String panelId) {
		this.tabPanelsComponent.setSelected(panelId);
        this.setLastSelectedPanelId(panelId);
	}

	@Override
	public String getSelectedPanel() {
		return this.tabPanelsComponent.getSelected();
	}

	@Override
	public String [] getPanelIds() {
			if(this.tabPanelsComponent == null){
				return new String [0];
			}
			List<String> ids = new ArrayList<>();
			List<TabPanelComponent> tabsPanels = this.tabPanelsComponent.getTabPanelComponentChildren();
			for (TabPanelComponent tabPanelComponent : tabsPanels){
				ids.add(tabPanelComponent.getId());
			}
			return ids.toArray(new String[0]);
	}

    public TabsComponent getTabsComponent() {
        return tabsComponent;
    }

    /**
     * A null tabs component leaves controllerName as it was; otherwise controllerName follows the
     * tabs component's controller reference.
     */
    public void setTabsComponent(TabsComponent tabsComponent) {
        this.tabsComponent = tabsComponent;
        if(this.tabsComponent != null){
            setControllerName(this.tabsComponent.getControllerRef());
        }
    }

    public boolean isModified() {
        return modified;
    }

    public void setModified(boolean modified) {
        this.modified = modified;
    }

    public String getControllerName() {
        return controllerName;
    }

    public void setControllerName(String controllerName) {
        this.controllerName = controllerName;
    }

    @Override
    public String getLastSelectedPanelId() {
        return lastSelectedPanelId;
    }

    @Override
    public void setLastSelectedPanelId(String lastSelectedPanelId) {
        this.lastSelectedPanelId = lastSelectedPanelId;
    }

    public TabPanelsComponent getTabPanelsComponent() {
		return this.tabPanelsComponent;
	}

	public void setTabPanelsComponent(TabPanelsComponent tabPanelsComponent) {
		this.tabPanelsComponent = tabPanelsComponent;
	}

    @Override
    public void setTabbedPanelDisabled(String panelId, boolean disabled) {
        this.tabPanelsComponent.disableTabbedPanel(panelId, disabled);
    }

    @Override
    public boolean isTabbedPanelDisabled(String panelId) {
        return this.tabPanelsComponent.isTabbedPanelDisabled(panelId);
    }

    @Override
    public void setTabbedPanelRendered(String panelId, boolean rendered) {
        this.tabPanelsComponent.renderTabbedPanel(panelId, rendered);
    }

    @Override
    public boolean isTabbedPanelRendered(String panelId) {
        return this.tabPanelsComponent.isTabbedPanelRendered(panelId);
    }

    public String getLabel() {
        return label;
    }

    /**
     * No short label is stored: this always returns null, and setShortLabel does not keep its
     * argument.
     */
    public String getShortLabel() {
        return null;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setShortLabel(String shortLabel) {

    }
}
