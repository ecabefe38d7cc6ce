package fr.quanenix.agriculture.orion.view.faces.standard.policy;

import fr.quanenix.agriculture.o2.kernel.Inject;
import fr.quanenix.agriculture.orion.context.ApplicationSession;
import fr.quanenix.agriculture.orion.context.SecurityContext;
import fr.quanenix.agriculture.orion.i18n.I18nService;
import fr.quanenix.agriculture.orion.notification.NotificationManager;
import fr.quanenix.agriculture.orion.security.authentication.OrionPrincipal;
import fr.quanenix.agriculture.orion.security.authorization.Role;

/**
 * Recuperation des informations affichees dans l'entete
 * 
 */
public final class HeaderInfosViewPolicy {

    // ------------ Attributs --------------------------------------------------

    /** Gestionnaire de session */
    @Inject
    ApplicationSession applicationSession;

    /** Service d'internationalisation */
    @Inject
    I18nService i18nService;

    // ------------ Methodes publiques -----------------------------------------

    /**
     * Renvoie le nom du membre
     * 
     * @return Nom du membre associe a la session
     */
    public String getUsername() {

        // A missing security context and a missing principal both give the localized anonymous
        // label. They fall back to the same message key.
        final SecurityContext securityContext = this.applicationSession.getSecurityContext();

        if (securityContext != null) {

            // The default principal must be an OrionPrincipal, or this cast throws
            // ClassCastException.
            final OrionPrincipal principal = (OrionPrincipal) securityContext.getDefaultPrincipal();

            if (principal != null) {
                // The login is read without a null check, so a principal must carry credentials.
                return principal.getOrionCredentials().getLogin();
            }

            else {
                return i18nService.getMessage("view.faces.standard.header.anonymous", applicationSession.getLocale());
            }

        }

        else {
            return i18nService.getMessage("view.faces.standard.header.anonymous", applicationSession.getLocale());
        }

    }

    /**
     * Renvoie le nombre de notifications associees a l'utilisateur
     * 
     * @return Nombre de notifications associees a l'utilisateur, ou 0 s'il n'y en a pas
     */
    public int getNotificationsCount() {

        // A session without a notification manager reports zero notifications instead of failing.
        final NotificationManager notificationManager = applicationSession.getNotificationManager();

        if (notificationManager == null) {
            return 0;
        }

        return notificationManager.getAllNotifications().size();
    }

    /**
     * Renvoie l'infobulle associee au menu des notifications
     * 
     * @return Infobulle associee au menu des notifications
     */
    public String getNotificationBtnTitle() {

        // Both a missing manager and a manager without notifications give the no-notifications
        // title. Only hasNotifications selects the other message.
        final NotificationManager notificationManager = applicationSession.getNotificationManager();

        if (notificationManager == null) {
            return i18nService.getMessage("view.faces.standard.header.no-notifications-title",
                    applicationSession.getLocale());
        }

        if (notificationManager.hasNotifications()) {
            return i18nService.getMessage("view.faces.standard.header.notifications-title",
                    applicationSession.getLocale());
        }

        return i18nService.getMessage("view.faces.standard.header.no-notifications-title",
                applicationSession.getLocale());
    }

    /**
     * Renvoie le nom du role de l'utilisateur
     * 
     * @return Nom du role
     */
    public String getRolename() {

        // Same fallback pattern as getUsername. A missing context or a missing role gives the
        // localized no-role label.
        final SecurityContext securityContext = this.applicationSession.getSecurityContext();

        if (securityContext != null) {

            final Role role = securityContext.getRole();

            if (role != null) {
                return role.getName();
            }

            else {
                return i18nService.getMessage("view.faces.standard.header.no-role", applicationSession.getLocale());
            }

        }

        else {
            return i18nService.getMessage("view.faces.standard.header.no-role", applicationSession.getLocale());
        }
    }

}
