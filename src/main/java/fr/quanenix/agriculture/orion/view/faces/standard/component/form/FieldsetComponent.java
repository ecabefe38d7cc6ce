package fr.quanenix.agriculture.orion.view.faces.standard.component.form;

import fr.quanenix.agriculture.orion.OrionRuntimeException;
import fr.quanenix.agriculture.orion.view.faces.core.AbstractBaseComponent;
import fr.quanenix.agriculture.orion.view.faces.standard.component.layout.BoxComponent;

import javax.faces.component.FacesComponent;
import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;

/**
 * Parent component of {@linkplain LegendComponent}
 * 
 */
@FacesComponent("orion.component.Fieldset")
public class FieldsetComponent extends AbstractBaseComponent {

	/**
	 * Property keys
	 */
	public enum PropertyKeys {
		/**
		 * Fold attribute
		 */
		FOLDED
	}

	@Override
	public void prepareEncode(FacesContext facesContext) {
		super.prepareEncode(facesContext);
	}

	/**
	 * Retrieve directly the {@link LegendComponent} in the ones that defines
	 * this component's children.
	 * 
	 * @return {@link LegendComponent}
	 */
	public LegendComponent getLegendComponent() {
		// Returns the first LegendComponent child. Throws OrionRuntimeException when there is
		// none.
		for (UIComponent child : getChildren()) {
			if (child instanceof LegendComponent) {
				return (LegendComponent) child;
			}
		}
		throw new OrionRuntimeException(String.format(
				"FieldsetComponent %s must have a LegendComponent in its children",
				getId()));
	}

	/**
	 * @return if this box is folded or not
	 */
	public boolean isFolded() {
		// The fold state is stored under BoxComponent's FOLDED key, not this class's own enum, and
		// defaults to false. The setter must use the same key.
		return (Boolean) getStateHelper().eval(
				BoxComponent.PropertyKeys.FOLDED.toString(), false);
	}

	/**
	 * @param isFolded
	 *            whether this box shall be folded or not
	 */
	public void setFolded(boolean isFolded) {
		getStateHelper().put(BoxComponent.PropertyKeys.FOLDED.toString(),
				isFolded);
	}
}
