package fr.quanenix.agriculture.orion.notification;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>
 * Gestionnaire des notifications d'une session applicative.
 * </p>
 * <p>
 * Une notification est poussée ({@link #push(Notification)}, état NEW), publiée ({@link #publish(Notification)},
 * état PUBLISHED) puis close par l'utilisateur ({@link #markAsClosed(Notification)}, état CLOSED) : elle quitte alors
 * la liste. Les {@link NotificationListener} sont prévenus de chacune de ces étapes. Des notifications peuvent être
 * poussées depuis un autre thread (traitement d'un état en tâche de fond, par exemple) que celui qui les affiche.
 * </p>
 */
public class NotificationManager implements Serializable {

    private static final long serialVersionUID = 1L;

    private static final Logger LOGGER = LoggerFactory.getLogger(NotificationManager.class);

    /** Les notifications ouvertes (non closes), dans leur ordre d'arrivée. */
    private final List<Notification> notifications = new CopyOnWriteArrayList<Notification>();

    /** Les écouteurs des notifications. */
    private final List<NotificationListener> notificationListeners = new CopyOnWriteArrayList<NotificationListener>();

    /**
     * Pousse une notification (ignorée si elle est null ou déjà présente).
     * 
     * @param notification la notification
     */
    public void push(final Notification notification) {
        // Duplicates are detected with equals, so pushing an equal notification twice keeps one
        // entry and notifies listeners once.
        if (notification == null || notifications.contains(notification)) {
            return;
        }
        // The list is copy-on-write, so another thread iterating it, or a listener reading it
        // during this call, sees a consistent snapshot rather than failing.
        notifications.add(notification);
        LOGGER.debug("Notification poussée : {}", notification.getTitle());
        for (final NotificationListener listener : notificationListeners) {
            listener.pushed(notification);
        }
    }

    /**
     * Publie une notification, en la poussant d'abord si elle ne l'est pas encore.
     * 
     * @param notification la notification
     */
    public void publish(final Notification notification) {
        if (notification == null) {
            return;
        }
        push(notification);
        notification.publish();
        LOGGER.debug("Notification publiée : {}", notification.getTitle());
        for (final NotificationListener listener : notificationListeners) {
            listener.published(notification);
        }
    }

    /**
     * Clôt une notification et la retire de la liste.
     * 
     * @param notification la notification
     */
    public void markAsClosed(final Notification notification) {
        if (notification == null) {
            return;
        }
        notification.close();
        notifications.remove(notification);
        LOGGER.debug("Notification close : {}", notification.getTitle());
        for (final NotificationListener listener : notificationListeners) {
            listener.closed(notification);
        }
    }

    /**
     * @return la liste (vivante) des notifications ouvertes, dans leur ordre d'arrivée
     */
    public List<Notification> getAllNotifications() {
        // This is the live list, not a copy. Changes made through it bypass the listeners.
        // Iterating it walks a snapshot.
        return notifications;
    }

    /**
     * @param state l'état recherché
     * @return les notifications ouvertes dans cet état
     */
    public List<Notification> getNotifications(final NotificationState state) {
        final List<Notification> result = new ArrayList<Notification>();
        for (final Notification notification : notifications) {
            if (notification.getNotificationState() == state) {
                result.add(notification);
            }
        }
        return result;
    }

    /**
     * @param tag l'étiquette recherchée
     * @return la première notification ouverte portant cette étiquette, ou null
     */
    public Notification findByTag(final Serializable tag) {
        // A null tag never matches, even a notification whose tag is null.
        if (tag != null) {
            for (final Notification notification : notifications) {
                if (tag.equals(notification.getTag())) {
                    return notification;
                }
            }
        }
        return null;
    }

    /**
     * @return vrai s'il reste au moins une notification ouverte
     */
    public boolean hasNotifications() {
        return !notifications.isEmpty();
    }

    /**
     * The same listener can be added twice and then receives every event twice; null is ignored.
     */
    public void addNotificationListener(final NotificationListener listener) {
        if (listener != null) {
            notificationListeners.add(listener);
        }
    }

    /**
     * Removes one occurrence only.
     */
    public void removeNotificationListener(final NotificationListener listener) {
        notificationListeners.remove(listener);
    }

    /**
     * Clôt toutes les notifications ouvertes.
     */
    public void clear() {
        // Safe to remove while looping: the copy-on-write iterator walks the snapshot taken before
        // the first close, so every open notification is closed exactly once.
        for (final Notification notification : notifications) {
            markAsClosed(notification);
        }
    }
}
