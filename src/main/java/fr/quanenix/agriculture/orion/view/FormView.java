package fr.quanenix.agriculture.orion.view;

import fr.quanenix.agriculture.orion.View;

import java.util.Iterator;

/**
 * A form view for Orion.
 * 
 */
public interface FormView extends View, PropertiesContainer {

	/**
	 * @return the model for rules of this form.
	 */
	Iterator<String> getRuleNamesIterator();

	/**
	 * Return the models for the property groups of this form.
	 * 
	 * @return an iterator on the names for property groups.
	 */
	Iterator<String> getRuleGroupsIterator();

	/**
	 * Make the form rendered or not.
	 * 
	 * @param formRendered
	 *            rendered value for the form.
	 */
	void setFormRendered(boolean formRendered);

	/**
	 * Return the disabled value for the tabbed panel with the corresponding id.
	 * 
	 * @param id
	 *            id of the tabbed panel.
	 * @return the disabled value for the tabbed panel.
	 */
	@Deprecated
	boolean isTabbedPanelDisabled(String id);

	/**
	 * Set the disabled value for a tabbed panel.
	 * 
	 * @param id
	 *            id of the tabbed panel.
	 * @param disabled
	 *            is the tabbed panel dibled.
	 */
	@Deprecated
	void setTabbedPanelDisabled(String id, boolean disabled);

	/**
	 * Return the rendered value for the tabbed panel with the corresponding id.
	 * 
	 * @param id
	 *            id of the tabbed panel.
	 * @return the rendered value for the tabbed panel.
	 */
	@Deprecated
	boolean isTabbedPanelRendered(String id);

	/**
	 * Set the rendered value for a tabbed panel.
	 * 
	 * @param id
	 *            id of the tabbed panel.
	 * @param rendered
	 *            is the tabbed panel rendered.
	 */
	@Deprecated
	void setTabbedPanelRendered(String id, boolean rendered);

	/**
	 * Return a boolean indicating if the tabbed panel can be selected.
	 * 
	 * @return true if the tabbed panel can be selected.
	 */
	@Deprecated
	boolean canSelectTabbedPanel();

	/**
	 * Set the selected panel in the tabbed panel.
	 * 
	 * @param id
	 *            select the panel with the corresponding id.
	 */
	@Deprecated
	void selectPanel(String id);

	/**
	 * Return the id of the panel which is currently selected in the tabbed panel.
	 * 
	 * @return the id of the selected panel.
	 */
	@Deprecated
	String getSelectedPanel();

	/**
	 * Return the patial id of all the tabs contained in the tabbed panel.
	 * 
	 * @return the list of the partial ids for the tabs contained in the tabbed panel.
	 */
	@Deprecated
	String[] getPanelIds();

	/**
	 * Return the last selected panelId of the form.
	 * @return Last selected panelId
	 */
	@Deprecated
	String getLastSelectedPanelId();
}
