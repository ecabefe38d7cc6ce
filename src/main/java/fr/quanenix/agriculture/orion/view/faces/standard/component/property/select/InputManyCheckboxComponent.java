/*
 * Configures a multiple-choice checkbox list. It wraps a SelectManyCheckbox and keeps its settings
 * in StateHelper, so each survives state saving and may be bound by expression. When the base
 * settings are applied, the style classes for disabled, enabled, selected and unselected items are
 * copied onto the wrapped component's attributes if set. The list controller reference is built
 * from the container name, a fixed suffix and the component name.
 */
package fr.quanenix.agriculture.orion.view.faces.standard.component.property.select;

import java.util.Map;

import javax.faces.component.FacesComponent;
import javax.faces.component.UIOutput;

@FacesComponent(value = "orion.component.InputManyCheckbox")
public class InputManyCheckboxComponent extends SelectManyComponent {
	protected enum PropertyKeys {
		showBy, localFilter, localFilterPlaceholderLabel, autoScroll, listClass, disabledClass, enabledClass, selectedClass, unselectedClass;
	}

	/**
	 * Placed between the container name and the component name when building the list controller
	 * reference.
	 */
	protected static final String LIST_CONTROLLER_REF_SUFFIX = "InputManyCheckBox";

	@Override
	protected UIOutput createWrappedValueComponent() {
		final SelectManyCheckbox selectManyCheckbox = new SelectManyCheckbox();
		return selectManyCheckbox;
	}

	@Override
	protected void applyCommonsToOutputComponent(final UIOutput uiOutput) {
		// Base attributes are applied first, so the classes below replace any same-named entries
		// it set.
		super.applyCommonsToOutputComponent(uiOutput);

		final Map<String, Object> attributes = uiOutput.getAttributes();

		/* disabledClass */
		final String disabledClass = getDisabledClass();
		// Null classes are skipped, leaving any existing attribute untouched instead of storing
		// null.
		if (disabledClass != null) {
			attributes.put(PropertyKeys.disabledClass.toString(), disabledClass);
		}

		/* enabledClass */
		final String enabledClass = getEnabledClass();
		if (enabledClass != null) {
			attributes.put(PropertyKeys.enabledClass.toString(), enabledClass);
		}

		/* selectedClass */
		final String selectedClass = getSelectedClass();
		if (selectedClass != null) {
			attributes.put(PropertyKeys.selectedClass.toString(), selectedClass);
		}

		/* unselectedClass */
		final String unselectedClass = getUnselectedClass();
		if (unselectedClass != null) {
			attributes.put(PropertyKeys.unselectedClass.toString(), unselectedClass);
		}

	}

	public Boolean getLocalFilter() {
		// A Boolean rather than a primitive, so null means unset rather than false.
		return (Boolean) getStateHelper().eval(PropertyKeys.localFilter);
	}

	public void setLocalFilter(final Boolean pLocalFilter) {
		getStateHelper().put(PropertyKeys.localFilter, pLocalFilter);
	}

	public String getLocalFilterPlaceholderLabel() {
		return (String) getStateHelper().eval(PropertyKeys.localFilterPlaceholderLabel);
	}

	public void setLocalFilterPlaceholderLabel(final String pLocalFilterPlaceholderLabel) {
		getStateHelper().put(PropertyKeys.localFilterPlaceholderLabel, pLocalFilterPlaceholderLabel);
	}

	public Boolean getAutoScroll() {
		return (Boolean) getStateHelper().eval(PropertyKeys.autoScroll);
	}

	public void setAutoScroll(final Boolean pAutoScroll) {
		getStateHelper().put(PropertyKeys.autoScroll, pAutoScroll);
	}

	public Integer getShowBy() {
		return (Integer) getStateHelper().eval(PropertyKeys.showBy);
	}

	public void setShowBy(final Integer showBy) {
		getStateHelper().put(PropertyKeys.showBy, showBy);
	}

	public void setListClass(String listClass) {

		// The new list class is put in front of the stored one: setting x then y stores "y x". The
		// disabled and enabled setters work the same way, while the selected and unselected
		// setters simply replace.
		if (getStateHelper().eval(PropertyKeys.listClass) != null) {
			listClass = listClass + " " + getStateHelper().eval(PropertyKeys.listClass);
		}

		getStateHelper().put(PropertyKeys.listClass, listClass);
	}

	public String getListClass() {
		return (String) getStateHelper().eval(PropertyKeys.listClass);
	}

	public void setDisabledClass(String disabledClass) {

		if (getStateHelper().eval(PropertyKeys.disabledClass) != null) {
			disabledClass = disabledClass + " " + getStateHelper().eval(PropertyKeys.disabledClass);
		}

		getStateHelper().put(PropertyKeys.disabledClass, disabledClass);
	}

	public String getDisabledClass() {
		return (String) getStateHelper().eval(PropertyKeys.disabledClass);
	}

	public void setEnabledClass(String enabledClass) {

		if (getStateHelper().eval(PropertyKeys.enabledClass) != null) {
			enabledClass = enabledClass + " " + getStateHelper().eval(PropertyKeys.enabledClass);
		}

		getStateHelper().put(PropertyKeys.enabledClass, enabledClass);
	}

	public String getSelectedClass() {
		return (String) getStateHelper().eval(PropertyKeys.selectedClass);
	}

	public void setSelectedClass(final String selectedClass) {
		// Replaces any earlier value, unlike the list, disabled and enabled setters, which
		// accumulate.
		getStateHelper().put(PropertyKeys.selectedClass, selectedClass);
	}

	public String getUnselectedClass() {
		return (String) getStateHelper().eval(PropertyKeys.unselectedClass);
	}

	public void setUnselectedClass(final String unselectedClass) {
		getStateHelper().put(PropertyKeys.unselectedClass, unselectedClass);
	}

	public String getEnabledClass() {
		return (String) getStateHelper().eval(PropertyKeys.enabledClass);
	}

	@Override
	protected final String buildListControllerRefFromContainer(final String containerName) {
		// With container farm and name crop this gives farmInputManyCheckBoxcrop. The suffix is
		// spelled with a capital B, so references must match that spelling.
		return String.format("%s%s%s", containerName, LIST_CONTROLLER_REF_SUFFIX, getName());
	}

}
