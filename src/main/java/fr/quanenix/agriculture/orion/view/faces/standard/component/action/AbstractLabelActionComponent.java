package fr.quanenix.agriculture.orion.view.faces.standard.component.action;

import static fr.quanenix.agriculture.orion.view.faces.core.renderer.Tags.Attributes.TITLE;

import fr.quanenix.agriculture.orion.Action;
import fr.quanenix.agriculture.orion.view.faces.standard.component.icon.IconComponent;

import javax.faces.component.UICommand;

public abstract class AbstractLabelActionComponent extends AbstractActionComponent {

	public static final String ICON_COMPONENT_ID_SUFFIX = "-act-wrp-icon";

	public enum PropertyKeys {

		LABEL, ICON;

		@Override
		public String toString() {
			// Lowercasing makes the state keys "label" and "icon", the same names used as
			// attribute keys on the command component.
			return super.toString().toLowerCase();
		}
	}

	@Override
	protected void checkForWrappedComponents() {
		checkForIconComponent();
		checkForCommandComponent();
	}

	/**
	 * Create an Icon component and add it as a facet
	 */
	public IconComponent createIconComponent() {
		final IconComponent iconComponent = (IconComponent) createComponent(IconComponent.class, "orion.renderer.xhtml.Icon");
		final String iconComponentId = generateIdForIcon();
		iconComponent.setId(iconComponentId);
		getFacets().put(iconComponentId, iconComponent);
		return iconComponent;
	}

	protected void checkForIconComponent() {
		IconComponent iconComponent = getIconComponent();
		if (iconComponent == null) {
			createIconComponent();
		}
	}

	protected IconComponent secureGetIconComponent() {
		final IconComponent iconComponent = getIconComponent();
		if (iconComponent == null) {
			// Thrown until checkForIconComponent has created the facet.
			throw new IllegalStateException("Icon component is null and should not");
		}
		return iconComponent;
	}

	@Override
	protected void applyAttributesToCommandAndAction(final Action action) {
		super.applyAttributesToCommandAndAction(action);
		this.applyLabelToCommandAndAction(action);
		this.applyIconToActionAndIconComponent(action);
	}

	/**
	 * Define label on the command
	 * 
	 * @param action
	 */
	protected void applyLabelToCommandAndAction(final Action action) {
		final UICommand commandComponent = this.secureGetCommandComponent();
		final String labelOnComponent = getLabel();
		final String labelOnAction = action.getLabel();
		String label = null;

		// A label on the component wins and is written back onto the action. The action's label is
		// used only when the component has none.
		if (labelOnComponent != null) {
			label = labelOnComponent;
			action.setLabel(label);
		} else if (labelOnAction != null) {
			label = labelOnAction;
		}
		// label could be null
		commandComponent.getAttributes().put(PropertyKeys.LABEL.toString(), label);
		commandComponent.setValue(label);

		// if title attribute not set, use the label
		final Object tooltip = (String) commandComponent.getAttributes().get(TITLE.toString());
		// A title that is already present is kept, including one copied from an earlier label.
		if (tooltip == null) {
			commandComponent.getAttributes().put(TITLE.toString(), label);
		}
	}

	protected String generateIdForIcon() {
		return getId() + ICON_COMPONENT_ID_SUFFIX;
	}

	/**
	 * Define icon on the command
	 * 
	 * @param action
	 */
	protected void applyIconToActionAndIconComponent(final Action action) {
		final IconComponent iconComponent = this.secureGetIconComponent();

		String icon = null;
		final String iconOnComponent = getIcon();
		final String iconOnAction = action.getIcon();
		if (iconOnComponent != null) {
			icon = iconOnComponent;
			action.setIcon(icon);
		} else if (iconOnAction != null) {
			icon = iconOnAction;
		}
		// icon could be null
		if (icon != null) {
			// we don't override the style class if it already contains the icon
			final String currentStyleClass = iconComponent.getStyleClass();
			// The match is a substring test, and replacing the value drops any other classes on
			// the icon component.
			if (currentStyleClass == null) {
				iconComponent.setStyleClass(icon);
			} else if (!currentStyleClass.contains(icon)) {
				iconComponent.setStyleClass(icon);
			}

		} else {
			// With no icon, the style class is cleared, so useIcon returns false.
			iconComponent.setStyleClass(null);
		}
	}

	/**
	 * 
	 * @return Return if the icon css class is not null
	 */
	public boolean useIcon() {
		final IconComponent iconComponent = secureGetIconComponent();
		if (iconComponent.getStyleClass() != null) {
			return true;
		}
		return false;

	}

	/**
	 * Update this parameter before grid prepare encode if you want a dynamic
	 * renderer
	 * 
	 * @param label
	 */
	public void setLabel(final String label) {
		getStateHelper().put(PropertyKeys.LABEL.toString(), label);
	}

	/**
	 * Label
	 * 
	 * @return
	 */
	public String getLabel() {
		return (String) getStateHelper().eval(PropertyKeys.LABEL.toString());
	}

	/**
	 * Update this before grid prepare encode if you want a dynamic renderer
	 * 
	 * @param icon
	 */
	public void setIcon(final String icon) {
		getStateHelper().put(PropertyKeys.ICON.toString(), icon);
	}

	public String getIcon() {
		return (String) getStateHelper().eval(PropertyKeys.ICON.toString());
	}

	/**
	 * Return the Icon component
	 * 
	 * @return
	 */
	public IconComponent getIconComponent() {
		// The facet is found by the generated id, so changing this component's id afterwards hides
		// the existing icon facet and leads checkForIconComponent to add a second one.
		return (IconComponent) getFacet(generateIdForIcon());
	}

}
