/*
 * Faces component, registered under the type orion.component.Notification, that holds one
 * Notification and five CSS class names in the JSF state helper. The five names are a general one
 * plus one each for the low, medium, high and higher priorities. Keeping them in the state helper
 * lets them survive state saving and be bound to EL expressions. Each instance is itself a
 * SystemEventListener and subscribes to the pre-render view event as soon as it is built. The
 * injected application session is kept apart in a plain field with its own accessors.
 */
package fr.quanenix.agriculture.orion.view.faces.standard.component.notification;

import fr.quanenix.agriculture.o2.kernel.Inject;
import fr.quanenix.agriculture.orion.context.ApplicationSession;
import fr.quanenix.agriculture.orion.notification.Notification;
import fr.quanenix.agriculture.orion.view.faces.core.AbstractBaseComponent;
import fr.quanenix.agriculture.orion.view.faces.core.listener.SystemEventListenerHelper;

import javax.faces.component.FacesComponent;
import javax.faces.event.SystemEventListener;

/**
 * A notification component, for display notifications.
 * 
 */
@FacesComponent(value="orion.component.Notification")
public class NotificationComponent extends AbstractBaseComponent implements SystemEventListener {

	public static final String COMMAND_COMPONENT_ID_SUFFIX = "-notif-wrp-cmd";

	/**
	 * Held in a plain field, not in the state helper like the properties below.
	 */
	@Inject
	ApplicationSession applicationSession;

	public NotificationComponent() {

		super();
		// Called from the constructor, so every instance is registered as a pre-render view
		// listener before any page code touches it.
		subscribeToPreRenderViewEvent();
	}

	@Override
	protected void initialize() {
		super.initialize();
	}

	/**
	 * Register the listener on the view tree, in order to receive PostAddToView event
	 */
	protected final void subscribeToPostAddToViewEvent() {

		// Passes this component as the listener, so the same object that receives pre-render view
		// events also receives post-add-to-view events.
		SystemEventListenerHelper.registerForPostAddToViewEvent(this);
	}

	/**
	 * Get the notification value
	 * 
	 * @return notification value
	 */
	public Notification getValue() {
		// Keyed by the enum constant itself. eval returns the stored value, or else the result of
		// a value expression bound under the key's name, or else null.
		return (Notification) getStateHelper().eval(PropertyKeys.value, null);
	}

	/**
	 * Set the notification value
	 * 
	 * @param notification
	 *            the notification value
	 */
	public void setValue(Notification notification) {
		getStateHelper().put(PropertyKeys.value, notification);
	}

	public void setApplicationSession(ApplicationSession applicationSession) {
		this.applicationSession = applicationSession;
	}

	public ApplicationSession getApplicationSession() {
		return applicationSession;
	}

	public String getNotificationStyleClass() {
		// The style class accessors key the state helper by the constant's string name, while
		// value uses the enum constant. Each getter must use the same key form as its setter,
		// because an enum constant and its name are distinct map keys.
		return (String) getStateHelper().eval(PropertyKeys.notificationStyleClass.toString(), null);
	}

	public void setNotificationStyleClass(String notificationStyleClass) {
		getStateHelper().put(PropertyKeys.notificationStyleClass.toString(), notificationStyleClass);
	}

	public String getLowPriorityStyleClass() {
		return (String) getStateHelper().eval(PropertyKeys.lowPriorityStyleClass.toString(), null);
	}

	public void setLowPriorityStyleClass(String lowPriorityStyleClass) {
		getStateHelper().put(PropertyKeys.lowPriorityStyleClass.toString(), lowPriorityStyleClass);
	}

	public String getMediumPriorityStyleClass() {
		return (String) getStateHelper().eval(PropertyKeys.mediumPriorityStyleClass.toString(), null);
	}

	public void setMediumPriorityStyleClass(String mediumPriorityStyleClass) {
		getStateHelper().put(PropertyKeys.mediumPriorityStyleClass.toString(), mediumPriorityStyleClass);
	}

	public String getHighPriorityStyleClass() {
		return (String) getStateHelper().eval(PropertyKeys.highPriorityStyleClass.toString(), null);
	}

	public void setHighPriorityStyleClass(String highPriorityStyleClass) {
		getStateHelper().put(PropertyKeys.highPriorityStyleClass.toString(), highPriorityStyleClass);
	}

	public String getHigherPriorityStyleClass() {
		return (String) getStateHelper().eval(PropertyKeys.higherPriorityStyleClass.toString(), null);
	}

	public void setHigherPriorityStyleClass(String higherPriorityStyleClass) {
		getStateHelper().put(PropertyKeys.higherPriorityStyleClass.toString(), higherPriorityStyleClass);
	}

	protected enum PropertyKeys {

		/**
		 * These names double as tag attribute names, because eval looks up bound value expressions
		 * by key.toString().
		 */
		value, notificationStyleClass, lowPriorityStyleClass, mediumPriorityStyleClass, highPriorityStyleClass, higherPriorityStyleClass;
	}
}
