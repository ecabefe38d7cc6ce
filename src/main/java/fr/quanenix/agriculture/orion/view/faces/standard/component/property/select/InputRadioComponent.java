/*
 * Configures a radio-button group by wrapping a SelectOneRadio and storing a display setting.
 * After the base configuration, it calls applySubmittedOnBlur. Its list controller reference joins
 * the container name, the InputRadio suffix and the component name: farm and crop give
 * farmInputRadiocrop.
 */
package fr.quanenix.agriculture.orion.view.faces.standard.component.property.select;

import javax.faces.component.FacesComponent;
import javax.faces.component.UIOutput;

@FacesComponent(value = "orion.component.Radio")
public class InputRadioComponent extends SelectOneComponent {
	protected enum PropertyKeys {
		display;
	}

	protected static final String LIST_CONTROLLER_REF_SUFFIX = "InputRadio";

	public String getDisplay() {
		return (String) getStateHelper().eval(PropertyKeys.display);
	}

	public void setDisplay(String display) {
		getStateHelper().put(PropertyKeys.display, display);
	}

	@Override
	protected final String buildListControllerRefFromContainer(final String containerName) {
		return String.format("%s%s%s", containerName, LIST_CONTROLLER_REF_SUFFIX, getName());
	}

	@Override
	protected UIOutput createWrappedValueComponent() {
		final SelectOneRadio selectOneRadio = new SelectOneRadio();
		return selectOneRadio;
	}

	@Override
	protected void applyToComponent() {
		super.applyToComponent();
		applySubmittedOnBlur();
	}
}
