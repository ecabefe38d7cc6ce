package fr.quanenix.agriculture.orion.view;

import fr.quanenix.agriculture.orion.View;

/**
 * TabPanels container content.
 */
public interface TabPanelsView extends View {
    /**
     * Indicate if the given panel is disabled.
     * 
     * @param panelId Identifier of the panel to inspect.
     * @return <code>true</code> if the given panel is disabled.
     */
    boolean isTabbedPanelDisabled(final String panelId);

    /**
     * Disable or enable the given panel.
     * 
     * @param panelId Identifier of the panel to disable or enable.
     * @param disabled <code>true</code> to disable the panel.
     */
    void setTabbedPanelDisabled(final String panelId, final boolean disabled);

    /**
     * Indicate if the given panel is rendered.
     * 
     * @param panelId Identifier of the panel to inspect.
     * @return <code>true</code> if the given panel is rendered.
     */
    boolean isTabbedPanelRendered(final String panelId);

    /**
     * Render of stop rendering the given panel.
     * 
     * @param panelId Identifier of the panel which render is modified.
     * @param rendered <code>true</code> to make the panel rendered.
     */
    void setTabbedPanelRendered(final String panelId, final boolean rendered);

    /**
     * Indicate if the user is allowed to select a panel.
     * 
     * @return <code>true</code> if the user is allowed to select a panel.
     */
    boolean canSelectTabbedPanel();

    /**
     * Select the given panel.
     * 
     * @param panelId Identifier of the panel to select.
     */
    void selectPanel(final String panelId);

    /**
     * Return the selected panel.
     * 
     * @return The selected panel.
     */
    String getSelectedPanel();

    /**
     * Return the panel ids.
     * 
     * @return Panel ids.
     */
    String[] getPanelIds();

    /**
     * Store the last selected panel reference (usually &lt;h:form id&gt;::&lt;h:panelGroup
     * id&gt;).
     * 
     * @param panelId {h:form}::{h:panelGroup}
     */
    void setLastSelectedPanelId(final String panelId);

    /**
     * Return the last selected panel.
     * 
     * @return The last selected panel.
     * @see #setLastSelectedPanelId(String)
     */
    String getLastSelectedPanelId();
}
