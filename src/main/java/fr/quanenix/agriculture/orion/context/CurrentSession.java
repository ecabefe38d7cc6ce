package fr.quanenix.agriculture.orion.context;

import fr.quanenix.agriculture.orion.Context;
import fr.quanenix.agriculture.orion.message.Messenger;
import fr.quanenix.agriculture.orion.notification.NotificationManager;

/**
 * Accès, pour le noyau, aux objets de la session applicative du contexte courant (thread de la requête).
 * <p>
 * Le fichier du noyau en fait des beans de portée "prototype" (méthodes de fabrique statiques) : l'injection
 * ({@code @Inject ApplicationSession}, {@code Messenger}...) relit un tel bean à chaque lecture du champ, et obtient
 * ainsi toujours celui de la session de la requête en cours. Hors de toute requête, ces méthodes rendent null.
 */
public final class CurrentSession {

    /**
     * Holds only static accessors, so it is never instantiated.
     */
    private CurrentSession() {
    }

    /** La session applicative du contexte courant, null hors requête */
    public static ApplicationSession getApplicationSession() {
        Context context = Context.getCurrentContext();
        // With no current context, as on a thread outside any request, this returns null instead
        // of throwing. Every accessor below passes that null on, so callers must test for it.
        return context == null ? null : context.getApplicationSession();
    }

    /** La messagerie de la session courante, null hors requête */
    public static Messenger getMessenger() {
        ApplicationSession session = getApplicationSession();
        return session == null ? null : session.getMessenger();
    }

    /** Les notifications de la session courante, null hors requête */
    public static NotificationManager getNotificationManager() {
        ApplicationSession session = getApplicationSession();
        return session == null ? null : session.getNotificationManager();
    }
}
