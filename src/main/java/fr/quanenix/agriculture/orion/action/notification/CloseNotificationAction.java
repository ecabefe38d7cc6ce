/*
 * Closes the first notification in the business controller's selection through the session's
 * notification manager, then asks for the view to reload. A private helper deals with report
 * notifications whose String tag ends in "_ReportTag": it closes them, removes the matching report
 * reader and report entries from the session map, and returns whether it did so.
 */
package fr.quanenix.agriculture.orion.action.notification;

import fr.quanenix.agriculture.o2.io.ReportReader;
import fr.quanenix.agriculture.o2.transaction.Transactional;
import fr.quanenix.agriculture.orion.action.BusinessAction;
import fr.quanenix.agriculture.orion.context.ApplicationSession;
import fr.quanenix.agriculture.orion.notification.Notification;
import fr.quanenix.agriculture.orion.notification.NotificationManager;
import fr.quanenix.agriculture.orion.report.Report;
import fr.quanenix.agriculture.orion.view.Views;

import java.io.Serializable;
import java.util.Collection;

/**
 * Marque une notification en tant que clôturée.
 */
public class CloseNotificationAction extends BusinessAction {

    @Transactional
    @Override
    public Object execute() throws Exception {
        Collection selection = getBusinessController().getSelection();
        if (selection != null && !selection.isEmpty()) {
            // Only the first selected element is closed, and it must be a Notification or the cast
            // throws; any other selected items are ignored.
            Notification notification = (Notification) selection.iterator().next();
            ApplicationSession applicationSession = getBaseController().getApplicationSession();
            NotificationManager notificationManager = applicationSession.getNotificationManager();
            notificationManager.markAsClosed(notification);
        }
        // The reload is returned whether or not anything was selected.
        return Views.RELOAD_VIEW;
    }

    @Transactional
    private boolean executeCaseReportNotification(Notification notification) {
        boolean processed = false;
        Serializable tag = notification.getTag();
        // supprime la valeur de cache si rapport
        if (tag != null && String.class.isAssignableFrom(tag.getClass())) {
            String string = tag.toString();
            if (string.endsWith("_ReportTag")) {
                ApplicationSession applicationSession = getBusinessController().getApplicationSession();
                NotificationManager notificationManager = applicationSession.getNotificationManager();
                notificationManager.markAsClosed(notification);
                // retire le lecteur de rapport du cache
                applicationSession.getMap().remove(ReportReader.class.getName() + tag + "_ReportTag");
                // retire le rapport du cache
                applicationSession.getMap().remove(Report.class.getName() + tag + "_ReportTag");
                processed = true;
            }
        }
        return processed;
    }
}
