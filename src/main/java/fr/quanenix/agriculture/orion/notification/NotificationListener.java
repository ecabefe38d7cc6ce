/*
 * Callback contract for reacting when a notification is pushed, published or closed.
 */
package fr.quanenix.agriculture.orion.notification;

public interface NotificationListener {

    void pushed(Notification notification);

    void published(Notification notification);

    void closed(Notification notification);

}
