package fr.quanenix.agriculture.orion.view.faces.standard.component.notification;

import java.util.List;

import fr.quanenix.agriculture.orion.view.faces.model.FacesListModel;

public class NotificationsListModel extends FacesListModel {
		/**
		 * Constructor
		 */
		public NotificationsListModel() {
			
			// the wrapper reads the session's notifications on each access
			List alarms = new NotificationsListWrapper();
			// Takes no arguments; the list always comes from the session, never from a caller.
			setObjects(alarms);
		}
}
