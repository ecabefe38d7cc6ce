/*
 * Declares the per-session context: liveness and synchronisation flags, shared holders such as a
 * clipboard, a messenger and a free-form map, and access to default, named and file persistence
 * services. It also covers security, navigation, metadata, locale and notification settings, and
 * has a dispose operation. Most components come with a getter and, where they can be swapped, a
 * setter.
 */
package fr.quanenix.agriculture.orion.context;

import fr.quanenix.agriculture.o2.io.FileService;
import fr.quanenix.agriculture.orion.Application;
import fr.quanenix.agriculture.orion.datatransfer.Clipboard;
import fr.quanenix.agriculture.orion.http.RequestHandler;
import fr.quanenix.agriculture.orion.message.Messenger;
import fr.quanenix.agriculture.orion.navigation.NavigationContext;
import fr.quanenix.agriculture.orion.navigation.NavigationFlowManager;
import fr.quanenix.agriculture.orion.notification.NotificationManager;
import fr.quanenix.agriculture.orion.persistence.PersistenceService;
import fr.quanenix.agriculture.orion.preference.Owner;
import fr.quanenix.agriculture.orion.view.ScriptManager;

import java.io.File;
import java.util.Locale;
import java.util.Map;

/**
 * <p>
 * Interface representant une session applicative.<BR>
 * Cette session contient les composants devant etre lies a une session.<BR>
 * Elle represente donc en quelque sorte un contexte de session.
 * </p>
 * 
 */
public interface ApplicationSession {

    /**
     * Constant holding the interface's fully qualified class name, fixed when the interface loads.
     */
    String ID = ApplicationSession.class.getName();

    boolean isAlive();

    void setAlive(boolean alive);

    boolean isSynchro();

    void setSynchro(boolean synchro);

    Application getApplication();

    Clipboard getClipboard();

    Messenger getMessenger();

    Map getMap();

    RequestHandler getRequestHandler();

    void setRequestHandler(RequestHandler requestHandler);

    PersistenceService getDefaultPersistenceService();

    PersistenceService getPersistenceService(String serviceName);

    /**
     * These three operations are the only ones here that declare a checked Exception, so callers
     * must catch or rethrow it.
     */
    void restartPersistenceServices() throws Exception;

    void reconnectAll() throws Exception;

    void disconnectAll() throws Exception;

    SecurityContext getSecurityContext();

    void setSecurityContext(SecurityContext securityContext);

    NavigationFlowManager getNavigationFlowManager();

    void setNavigationFlowManager(NavigationFlowManager navigationFlowManager);

    String getActiveNavigationContextName();

    void setActiveNavigationContextName(String activeNavigationContextName);

    NavigationContext getCurrentNavigationContext();

    ScriptManager getScriptManager();

    File getTempDir();

    MetadatasContext getMetadatasContext();

    void setMetadatasContext(MetadatasContext metadatasContext);

    String getRelativeTempDir();

    PersistenceService getDefaultFilePersistenceService();

    FileService getFileService(String fileServiceName);

    String getUserAgent();

    void setUserAgent(String userAgent);

    Owner getOwner();

    Locale getLocale();

    /**
     * Locale has its own setter, separate from the usePreferredLanguages flag declared next.
     */
    void setLocale(Locale locale);

    boolean usePreferredLanguages();

    void setUsePreferredLanguages(boolean usePreferredLanguages);

    NotificationManager getNotificationManager();

    void setNotificationManager(NotificationManager notificationManager);

    /**
     * Takes no arguments and declares no checked exception, unlike the three persistence
     * operations above.
     */
    void dispose();
}
