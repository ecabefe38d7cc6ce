package fr.quanenix.agriculture.orion.notification;

import java.io.Serializable;
import java.util.UUID;

import lombok.Getter;
import lombok.Setter;

import org.apache.commons.lang.StringUtils;

public class Notification implements Comparable<Notification>, Serializable {

    /**
     * identifiant interne, utilisé par equals et hashCode
     */
    private String internalId = UUID.randomUUID().toString();

    /**
     * la date de création de la notification
     */
    private long timestamp = System.currentTimeMillis();

    /**
     * le titre de la notification
     */
    private String title = "";

    /**
     * le corps de la notification
     */
    private String body = "";

    private NotificationPriority notificationPriority = NotificationPriority.MEDIUM;

    private NotificationState notificationState;

    private Serializable tag;

    @Getter
    @Setter
    private String icon;

    @Getter
    @Setter
    private NotificationTarget notificationTarget;

    public Notification(String title) {
        this.title = title;
        this.notificationPriority = NotificationPriority.MEDIUM;
        this.notificationState = NotificationState.NEW;
    }

    public Notification(String title, NotificationTarget notificationTarget) {
        this.title = title;
        this.notificationPriority = NotificationPriority.MEDIUM;
        this.notificationState = NotificationState.NEW;
        this.notificationTarget = notificationTarget;
    }


    public Notification(String title, NotificationPriority notificationPriority) {
        this.title = title;
        this.setNotificationPriority(notificationPriority);
        this.notificationState = NotificationState.NEW;
    }

    public Notification(String title, NotificationPriority notificationPriority, NotificationTarget notificationTarget) {
        this.title = title;
        this.setNotificationPriority(notificationPriority);
        this.notificationState = NotificationState.NEW;
        this.notificationTarget = notificationTarget;
    }

    /**
     * ferme une notification
     */
    public void close() {
        // No check on the current state: any notification can be closed, even one already closed.
        notificationState = NotificationState.CLOSED;
    }

    /**
     * compare les notifications actuelle et other en additionnant la comparaison des priorités et celle des titres
     */
    @Override
    public int compareTo(final Notification other) {
        NotificationPriority otherNotificationPriority = other.getNotificationPriority();
        String otherTitle = other.getTitle();
        // The result is the priority difference plus the title comparison, so one can cancel the
        // other: HIGH against LOW gives 2, "a" against "c" gives -2, total 0. Both titles must be
        // non-null, or String.compareTo throws.
        int priorityComp = notificationPriority.compareTo(otherNotificationPriority);
        int titleComp = title.compareTo(otherTitle);
        int comparison = priorityComp + titleComp;
        return comparison;
    }

    /**
     * publie une notification
     */
    public void publish() {
        notificationState = NotificationState.PUBLISHED;
    }

    @Override
    public int hashCode() {
        return internalId.hashCode();
    }

    /**
     * @return the body
     */
    public String getBody() {
        return body;
    }

    /**
     * @param body the body to set
     */
    public void setBody(String body) {
        // A null or blank body is ignored and the previous value, initially "", is kept.
        if (StringUtils.isNotBlank(body)) {
            this.body = body;
        }
    }

    /**
     * @return the tag
     */
    public Serializable getTag() {
        return tag;
    }

    /**
     * @param tag the tag to set
     */
    public void setTag(Serializable tag) {
        this.tag = tag;
    }

    /**
     * @return the title
     */
    public String getTitle() {
        return title;
    }

    /**
     * @param title the title to set
     */
    public void setTitle(String title) {
        // A null or blank title is ignored here, but the constructors assign the title directly,
        // even when it is null.
        if (StringUtils.isNotBlank(title)) {
            this.title = title;
        }
    }

    /**
     * @return the timestamp
     */
    public long getTimestamp() {
        return timestamp;
    }

    /**
     * @param timestamp the timestamp to set
     */
    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * @return the notificationPriority
     */
    public NotificationPriority getNotificationPriority() {
        return notificationPriority;
    }

    /**
     * @param notificationPriority the notificationPriority to set
     */
    public void setNotificationPriority(NotificationPriority notificationPriority) {
        // A null priority is ignored, which keeps the MEDIUM default when constructors pass null.
        if (notificationPriority != null) {
            this.notificationPriority = notificationPriority;
        }
    }

    /**
     * @return the notificationState
     */
    public NotificationState getNotificationState() {
        return notificationState;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        // An exact class match is required, so a subclass instance is never equal to a plain
        // Notification.
        if (this.getClass() != obj.getClass()) {
            return false;
        }
        final Notification other = (Notification) obj;
        // Equality rests only on the random internalId, so two notifications with identical
        // content are never equal, and hashCode stays consistent with it.
        return this.internalId.equals(other.internalId);
    }
}
