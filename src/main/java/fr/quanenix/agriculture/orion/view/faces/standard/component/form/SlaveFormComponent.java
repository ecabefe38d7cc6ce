package fr.quanenix.agriculture.orion.view.faces.standard.component.form;

import fr.quanenix.agriculture.orion.Controller;
import fr.quanenix.agriculture.orion.controller.form.FormController;

import javax.faces.component.FacesComponent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * FormComponent which managed the child will be registered as a controller
 * listenr to the underlying current controller. It managed the events thrown
 * between each controllers.
 * @see {@link FormController#getContainer()}
 */
@FacesComponent("orion.component.SlaveForm")
public class SlaveFormComponent extends FormComponent {

	/**
	 * Logger
	 */
	private static final Logger LOGGER = //
			LoggerFactory.getLogger(SlaveFormComponent.class);

	@Override
	protected void injectController() {
		super.injectController();
		// Registration runs after super.injectController(), so the controller it registers already
		// exists.
		registerCtrlrAsCtrlListenerForContainerCtrl();
	}

	/**
	 * Register current controller into its underlying controller.
	 * @see {@link FormController#getContainer()}
	 */
	protected void registerCtrlrAsCtrlListenerForContainerCtrl() {
		// The controller must be a FormController, or the cast fails. A null container throws
		// NullPointerException, and each call adds the listener again.
		FormController controller = (FormController) getControllerInstance();
		Controller container = controller.getContainer();
		container.addControllerListener(controller);
	}
}
