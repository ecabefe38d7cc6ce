package fr.quanenix.agriculture.orion.view.faces.standard.component.notification;

import fr.quanenix.agriculture.orion.controller.list.ListController;

import java.util.Collection;
import java.util.Stack;

public class NotificationListController extends ListController {

	/**
	 * Returns the session's notifications
	 * 
	 * @param filters
	 *            stack of filters
	 * @return notifications collection
	 */
	@Override
	protected Collection loadEntities(Stack filters) throws Exception {
		// The filters are ignored. Each load returns a new wrapper over the whole session
		// notification list.
		return new NotificationsListWrapper();
	}
}
