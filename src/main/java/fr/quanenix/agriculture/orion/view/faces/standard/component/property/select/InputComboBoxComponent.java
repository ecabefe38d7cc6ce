/*
 * Configures a single-choice list box. It wraps a SelectOneListBox and copies showBy,
 * disabledClass and enabledClass onto the wrapped component's attributes when they are set. It
 * names its list controller from the container name, a fixed suffix and the component name.
 */
package fr.quanenix.agriculture.orion.view.faces.standard.component.property.select;

import java.util.Map;

import javax.faces.component.FacesComponent;
import javax.faces.component.UIOutput;

@FacesComponent(value = "orion.component.InputComboBox")
public class InputComboBoxComponent extends SelectOneComponent {
	protected enum PropertyKeys {
		disabledClass, enabledClass, showBy;
	}

	/**
	 * Placed between the container name and the component name when building the list controller
	 * reference.
	 */
	protected static final String LIST_CONTROLLER_REF_SUFFIX = "InputComboBox";

	private static final String SIZE = "size";

	@Override
	protected UIOutput createWrappedValueComponent() {
		final SelectOneListBox selectOneListBox = new SelectOneListBox();
		return selectOneListBox;
	}

	@Override
	protected void applyCommonsToOutputComponent(final UIOutput uiOutput) {
		super.applyCommonsToOutputComponent(uiOutput);

		final Map<String, Object> attributes = uiOutput.getAttributes();

		/* showBy */
		final Integer showBy = getShowBy();
		// showBy is written under the key size; a null leaves any existing size attribute in
		// place.
		if (showBy != null) {
			attributes.put(SIZE, showBy);
		}

		/* disabledClass */
		final String disabledClass = getDisabledClass();
		if (disabledClass != null) {
			attributes.put(PropertyKeys.disabledClass.toString(), disabledClass);
		}

		/* enabledClass */
		final String enabledClass = getEnabledClass();
		if (enabledClass != null) {
			attributes.put(PropertyKeys.enabledClass.toString(), enabledClass);
		}

	}

	public Integer getShowBy() {
		return (Integer) getStateHelper().eval(PropertyKeys.showBy);
	}

	public void setShowBy(final Integer showBy) {
		getStateHelper().put(PropertyKeys.showBy, showBy);
	}

	public void setDisabledClass(String disabledClass) {

		// A new class is prepended to the stored one, so setting a and then b yields "b a"; eval
		// also counts a value bound by expression.
		if (getStateHelper().eval(PropertyKeys.disabledClass) != null) {
			disabledClass = disabledClass + " " + getStateHelper().eval(PropertyKeys.disabledClass);
		}

		getStateHelper().put(PropertyKeys.disabledClass, disabledClass);
	}

	public String getDisabledClass() {
		return (String) getStateHelper().eval(PropertyKeys.disabledClass);
	}

	/**
	 * Works like setDisabledClass: each call puts the new class in front of whatever is already
	 * stored.
	 */
	public void setEnabledClass(String enabledClass) {

		if (getStateHelper().eval(PropertyKeys.enabledClass) != null) {
			enabledClass = enabledClass + " " + getStateHelper().eval(PropertyKeys.enabledClass);
		}

		getStateHelper().put(PropertyKeys.enabledClass, enabledClass);
	}

	public String getEnabledClass() {
		return (String) getStateHelper().eval(PropertyKeys.enabledClass);
	}

	@Override
	protected final String buildListControllerRefFromContainer(final String containerName) {
		// For container farm and name crop this yields farmInputComboBoxcrop; no separator is
		// placed on either side of the suffix.
		return String.format("%s%s%s", containerName, LIST_CONTROLLER_REF_SUFFIX, getName());
	}

}
