/*
 * Ranks notification importance; declaration order, LOW to HIGHER, is the order
 * Notification.compareTo compares, so reordering constants changes sorting.
 */
package fr.quanenix.agriculture.orion.notification;

public enum NotificationPriority {

    LOW("low"),

    MEDIUM("medium"),

    HIGH("high"),

    HIGHER("higher");

    private String stringRepresentation;

    private NotificationPriority(String stringRepresentation) {
        this.stringRepresentation = stringRepresentation;
    }

    private NotificationPriority() {
        this(null);
    }

    @Override
    public String toString() {
        // Without a label, falls back to the lower-cased constant name.
        if (stringRepresentation != null) {
            return this.stringRepresentation;
        }
        return super.toString().toLowerCase();
    }

}
