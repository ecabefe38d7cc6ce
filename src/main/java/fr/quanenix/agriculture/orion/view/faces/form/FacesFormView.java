package fr.quanenix.agriculture.orion.view.faces.form;

import fr.quanenix.agriculture.orion.Context;
import fr.quanenix.agriculture.orion.Controller;
import fr.quanenix.agriculture.orion.controller.tab.TabPanelsController;
import fr.quanenix.agriculture.orion.helper.BeanHelper;
import fr.quanenix.agriculture.orion.helper.CommonHelper;
import fr.quanenix.agriculture.orion.message.Messenger;
import fr.quanenix.agriculture.orion.message.RuleMessage;
import fr.quanenix.agriculture.orion.view.FormView;
import fr.quanenix.agriculture.orion.view.TabPanelsView;
import fr.quanenix.agriculture.orion.view.faces.standard.component.form.FormComponent;
import fr.quanenix.agriculture.orion.view.faces.standard.component.property.AbstractInputPropertyComponent;
import fr.quanenix.agriculture.orion.view.faces.standard.component.property.AbstractPropertyComponent;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.faces.component.UIComponent;
import javax.faces.event.FacesListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Orion faces implementation for form view.
 * 
 * 
 */
public class FacesFormView implements FormView, FacesListener {

	/** Logger. */
	private static final Logger LOGGER =
		LoggerFactory.getLogger(FacesFormView.class);

	/** The form label. */
	private String label = null;

	private boolean modified = false;

	private FormComponent formComponent;

	private String controllerName;

	// The optional tab Panels View
	private TabPanelsView tabPanelsView;

	public void initialize() {
		// Do nothing
	}

	/**
	 * Returns last selected tabbed panel.
	 * 
	 * @deprecated {use getTabPanelsController().setSelectedPanel(...)}
	 * @return the id of the last selected panel.
	 */
	@Deprecated
	public String getLastSelectedPanelId() {
		// Goes through the controller directly, so this fails when the controller has no
		// TabPanelsController child.
		return getTabPanelsController().getTabPanelsView().
					getLastSelectedPanelId();
	}

	/**
	 * @deprecated {use getTabPanelsController().setSelectedPanel(...)}
	 * @param lastSelectedPanelId
	 */
	@Deprecated
	public void setLastSelectedPanelId(String lastSelectedPanelId) {
		getTabPanelsController().getTabPanelsView().
			setLastSelectedPanelId(lastSelectedPanelId);
	}

	public boolean isModified() {
		return this.modified;
	}

	public void setModified(boolean modified) {
		this.modified = modified;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public FormComponent getFormComponent() {
		return this.formComponent;
	}

	/**
	 * A null component keeps the previous controller name; a non-null one replaces it with the
	 * component's controller reference.
	 */
	public void setFormComponent(FormComponent component) {
		this.formComponent = component;
		if (formComponent != null)
			setControllerName(formComponent.getControllerRef());
	}

	/**
	 * Retourne un iterateur sur l'ensemble des noms de regles nommees
	 * declarees pour la fiche.
	 *
	 * @warning Une IllegalStateException est levee si la fiche ne possede pas
	 * ou plus de composant de fiche.
	 * @return Un iterateur sur l'ensemble des regles nommees.
	 */
	public Iterator<String> getRuleNamesIterator() {
		// Named rules come from the selected tab panel; without a tab panels view the iterator is
		// empty.
		assertFormComponentIsNotNull();
		if (getTabPanelsView() != null)
			return formComponent.getNamedRuleIterator(getTabPanelsView().getSelectedPanel());
		else
			return new ArrayList<String>().iterator();
	}

	/**
	 * @see #getRuleNamesIterator()
	 */
	public Iterator<String> getRuleGroupsIterator() {
		assertFormComponentIsNotNull();
		if (getTabPanelsView() != null)
			return formComponent.getRuleGroupsIterator(getTabPanelsView().getSelectedPanel());
		else
			return new ArrayList<String>().iterator();
	}

	protected final void assertFormComponentIsNotNull() {
		if (formComponent == null)
			throw new IllegalStateException("You must use a FormComponent "
					+ "with current controller");
	}

	/**
	 * A property with no matching input component counts as disabled, and the setter below ignores
	 * unknown names.
	 */
	public boolean isPropertyDisabled(String propertyName) {
		AbstractInputPropertyComponent component =
			findInputPropertyComponent(propertyName);
		if (component != null)
			return component.isDisabled();

		return true;
	}

	public void setPropertyDisabled(String propertyName, boolean disabled) {
		AbstractInputPropertyComponent component =
			findInputPropertyComponent(propertyName);
		if (component != null)
			component.setDisabled(disabled);
	}

	/**
	 * A missing component counts as not rendered.
	 */
	public boolean isPropertyRendered(String propertyName) {
		AbstractPropertyComponent component = findPropertyComponent(propertyName);
		if (component != null)
			return component.isRendered();
		return false;
	}

	public void setPropertyRendered(String propertyName, boolean rendered) {
		AbstractPropertyComponent component = findPropertyComponent(propertyName);
		if (component != null)
			component.setRendered(rendered);
	}

	/**
	 * Positionne l'attribut <var>disabled</var> d'un panneau à onglet.
	 * 
	 * @see #setPropertyDisabled(String, boolean)
	 * @deprecated {use TabPanelsController#setTabbedPanelDisabled}
	 */
	@Deprecated
	public void setTabbedPanelDisabled(String panelId, boolean disabled) {
		// Throws NullPointerException when no tab panels view is found; the other deprecated tab
		// delegates behave the same way.
		getTabPanelsView().setTabbedPanelDisabled(panelId, disabled);
	}

	/**
	 * @see #isPropertyDisabled(String)
	 * @deprecated use {TabPanelsController#isTabbedPanelDisabled}
	 */
	@Deprecated
	public boolean isTabbedPanelDisabled(String panelId) {
		return getTabPanelsView().isTabbedPanelDisabled(panelId);
	}

	/**
	 * @deprecated use {TabPanelsController#setTabbedPanelRendered}
	 */
	@Deprecated
	public void setTabbedPanelRendered(String panelId, boolean rendered) {
		getTabPanelsView().setTabbedPanelRendered(panelId, rendered);
	}

	/**
	 * @deprecated use {TabPanelsController#isTabbedPanelRendered}
	 */
	@Deprecated
	public boolean isTabbedPanelRendered(String panelId) {
		return getTabPanelsView().isTabbedPanelRendered(panelId);
	}

	public void update() {
		// Do nothing
	}

	/**
	 * Returns the set of properties names which correspond to an invalid field
	 * according to the rules of the currently selected group and messages.
	 * 
	 * @return the set of properties names which correspond to an invalid field.
	 */
	protected Set findInvalidProperties() {
		// Identify invalid hints
		Set propertyNames = new HashSet();

		Messenger messenger = Context.getCurrentContext().
			getApplicationSession().getMessenger();
		// Every rule message in the session messenger adds its properties, and the set keeps each
		// name once.
		Iterator messageIt = messenger.getRuleMessages().iterator();
		while (messageIt.hasNext()) {
			RuleMessage message = (RuleMessage) messageIt.next();
			Iterator propertiesIt = message.getPropertiesIterator();
			while (propertiesIt.hasNext()) {
				String propertyName = (String) propertiesIt.next();
				propertyNames.add(propertyName);
			}
		}

		return propertyNames;
	}

	private AbstractPropertyComponent findPropertyComponent(String id) {
		// Any lookup failure, including a null form component reaching findChildInDepth, is logged
		// and reported as not found.
		try {
			return (AbstractPropertyComponent) findChildInDepth
				(formComponent,
					AbstractPropertyComponent.class, "id", id);
		} catch (Exception e) {
			LOGGER.error(e.toString());
		}
		return null;
	}

	private AbstractInputPropertyComponent findInputPropertyComponent
		(String propertyName) {
		try {
			return (AbstractInputPropertyComponent) findChildInDepth
				(formComponent,
					AbstractInputPropertyComponent.class, "id",
					propertyName);
		} catch (Exception e) {
			LOGGER.error(e.toString());
		}

		return null;
	}

	/**
	 * Returns the modified properties of the form, empty if the form is not
	 * modified or has no form component.
	 * 
	 * @return a Map with property name as keys and property value as values
	 */

	public Map getModifiedProperties() {
		Map modifiedProperties = new HashMap();
		// Empty unless the form is modified and has a form component, which is both the receiver
		// and the root of the walk.
		if (isModified() && formComponent != null) {
			formComponent.buildModifiedProperties(modifiedProperties,
					formComponent);
		}
		return modifiedProperties;
	}

	public String getShortLabel() {
		return null;
	}

	public void setShortLabel(String shortLabel) {
	}

	/**
	 * Only the form component is dropped. The cached tab panels view and the controller name are
	 * kept, and methods that assert a form component fail afterwards.
	 */
	public void clean() {
		formComponent = null;
	}

	/**
	 * @return Returns the controllerName.
	 */
	public String getControllerName() {
		return controllerName;
	}

	/**
	 * @param controllerName
	 *            The controllerName to set.
	 */
	public void setControllerName(String controllerName) {
		this.controllerName = controllerName;
	}

	/**
	 * @deprecated use {@link TabPanelsController#canSelectTabbedPanel}
	 */
	@Deprecated
	public boolean canSelectTabbedPanel() {
		return getTabPanelsView().canSelectTabbedPanel();
	}

	/**
	 * Positionne le panneau choisi par l'utilisateur.
	 * 
	 * @deprecated use {@link TabPanelsController#selectPanel}
	 * @param panelId
	 *            l'id du panneau selectionné.
	 */
	@Deprecated
	public void selectPanel(String panelId) {
		getTabPanelsView().selectPanel(panelId);
	}

	/**
	 * Retourne le panneau choisi par l'utilisateur.
	 * 
	 * @return l'id du panneau selectionné.
	 * @deprecated use {@link TabPanelsController#getSelectedPanel}
	 */
	@Deprecated
	public String getSelectedPanel() {
		return getTabPanelsView().getSelectedPanel();
	}

	/**
	 * Searches depth-first the descendants of root for the first component
	 * of the given type whose property has the given value.
	 * 
	 * @return the matching component, or null if none is found.
	 */
	public static UIComponent findChildInDepth(UIComponent root,
			Class componentType, String propertyName, Object propertyValue)
			throws Exception {
		// Pre-order: each child is tested before its own subtree, and the root itself is never
		// tested. Example: for a root with children A (holding B) and C, the order is A, B, C.
		if (root.getChildCount() > 0) {
			for (Iterator it = root.getChildren().iterator(); it.hasNext();) {
				UIComponent child = (UIComponent) it.next();
				// Subclasses of componentType match as well.
				if (componentType.isAssignableFrom(child.getClass())) {
					Object childPropertyValue = BeanHelper.getPropertyValue(
							child, propertyName);
					if (CommonHelper.equals(childPropertyValue, propertyValue)) {
						return child;
					}
				}
				child = findChildInDepth(child, componentType, propertyName,
						propertyValue);
				if (child != null) {
					return child;
				}
			}
		}

		return null;
	}

	public void setFormRendered(boolean rendered) {
		if (formComponent != null)
			formComponent.setRendered(rendered);
	}

	/**
	 * @see TabPanelsView#getPanelIds()
	 */
	@Deprecated
	public String[] getPanelIds() {
		return getTabPanelsView().getPanelIds();
	}

	protected TabPanelsView getTabPanelsView() {
		// Caches the first view found. A null result is not cached, so the lookup runs again on
		// the next call.
		if (tabPanelsView == null) {
			TabPanelsController tabPanelsController = getTabPanelsController();
			if (tabPanelsController != null)
				tabPanelsView = tabPanelsController.getTabPanelsView();
		}

		return tabPanelsView;
	}

	protected TabPanelsController getTabPanelsController() {
		// Needs a form component: after clean() this dereference throws NullPointerException.
		Map childControllersMap = formComponent.getControllerInstance().getControllers();
		Collection childControllers = childControllersMap.values();

		if (childControllers != null) {
			for (Iterator it = childControllers.iterator(); it.hasNext();) {
				Controller controller = (Controller) it.next();

				// Returns the first TabPanelsController in the map's iteration order, or null if
				// there is none.
				if (TabPanelsController.class.isAssignableFrom(controller.getClass())) {
					return (TabPanelsController) controller;
				}
			}
		}

		return null;
	}

	protected void setTabPanelsView(TabPanelsView tabPanelsView) {
		this.tabPanelsView = tabPanelsView;
	}

}
