package fr.quanenix.agriculture.orion.view.faces.standard.component;

import fr.quanenix.agriculture.orion.view.faces.core.AbstractBaseComponent;

import javax.faces.component.FacesComponent;

@FacesComponent("orion.component.PageLoader")
public class PageLoaderComponent extends AbstractBaseComponent {
	
	/**
	 * Keys for the state helper, so the delay is kept with the component state.
	 */
	protected enum PropertyKeys {
		delayTime
	};
	
	public void initializeController() {
		// Rien faire
	}

	/**
	 * Initialisation du composant. Inscription dans le ViewGroupManager.
	 */
	@Override
	public void initialize() {
		// Initialization only registers the component with the view group manager.
		registerToViewGroupManager();
	}

	/**
	 * @param delay
	 *            the delay to set
	 */
	public void setDelayTime(String delay) {
		getStateHelper().put(PropertyKeys.delayTime, delay);
	}

	/**
	 * @return the delay
	 */
	public String getDelayTime() {
		// eval also resolves a value expression bound to delayTime. The result is null when
		// nothing is set.
		return (String) getStateHelper().eval(PropertyKeys.delayTime);
	}

	
	
}
