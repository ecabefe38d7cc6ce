package fr.quanenix.agriculture.orion.context;

import fr.quanenix.agriculture.o2.io.FileService;
import fr.quanenix.agriculture.o2.kernel.Disposable;
import fr.quanenix.agriculture.o2.kernel.Kernel;
import fr.quanenix.agriculture.orion.Application;
import fr.quanenix.agriculture.orion.Consts;
import fr.quanenix.agriculture.orion.DefaultApplication;
import fr.quanenix.agriculture.orion.OrionRuntimeException;
import fr.quanenix.agriculture.orion.Factory;
import fr.quanenix.agriculture.orion.SessionAware;
import fr.quanenix.agriculture.orion.datatransfer.Clipboard;
import fr.quanenix.agriculture.orion.factory.PersistenceServiceFactory;
import fr.quanenix.agriculture.orion.factory.RequestHandlerFactory;
import fr.quanenix.agriculture.orion.http.DefaultBackPolicy;
import fr.quanenix.agriculture.orion.http.RequestHandler;
import fr.quanenix.agriculture.orion.i18n.Messages;
import fr.quanenix.agriculture.orion.message.Messenger;
import fr.quanenix.agriculture.orion.navigation.DefaultNavigationFlowManager;
import fr.quanenix.agriculture.orion.navigation.NavigationContext;
import fr.quanenix.agriculture.orion.navigation.NavigationFlowManager;
import fr.quanenix.agriculture.orion.notification.NotificationManager;
import fr.quanenix.agriculture.orion.persistence.MappingConfiguration;
import fr.quanenix.agriculture.orion.persistence.PersistenceService;
import fr.quanenix.agriculture.orion.persistence.conf.ClassMapping;
import fr.quanenix.agriculture.orion.preference.Member;
import fr.quanenix.agriculture.orion.preference.Owner;
import fr.quanenix.agriculture.orion.view.DefaultScriptManager;
import fr.quanenix.agriculture.orion.view.ScriptManager;

import java.io.File;
import java.lang.reflect.Method;
import java.security.Principal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>
 * Session applicative par défaut : tout ce que l'application garde pour un utilisateur.
 * </p>
 * <ul>
 * <li>les services de persistance, créés à la première demande par la fabrique de l'application qui porte leur nom
 * ({@link Consts#DEFAULT_PERSISTENCE_SERVICE_NAME} pour le service par défaut), puis gardés jusqu'à la fin de la
 * session ; de même pour les services de fichiers ;</li>
 * <li>la messagerie ({@link Messenger}), les notifications ({@link NotificationManager}), le presse-papiers
 * ({@link Clipboard}), le contexte de sécurité ({@link SecurityContext}) et de métadonnées
 * ({@link MetadatasContext}) ;</li>
 * <li>le gestionnaire de navigation : le bean du noyau {@value NavigationFlowManager#ID} (ou nommé d'après
 * l'interface), sinon un {@link DefaultNavigationFlowManager} ; de même le gestionnaire de scripts (bean nommé
 * d'après l'interface {@link ScriptManager}, sinon un {@link DefaultScriptManager}) ; le gestionnaire des requêtes
 * est créé par la {@link RequestHandlerFactory} de l'application. Chacun reçoit la session
 * ({@code setApplicationSession}) ;</li>
 * <li>la langue, le navigateur, le contexte de navigation actif et un répertoire temporaire.</li>
 * </ul>
 * <p>
 * La session est libérée ({@link #dispose()}) à la déconnexion, à l'invalidation de la session HTTP qui la porte, ou
 * à l'arrêt de l'application : ses services de persistance sont arrêtés et elle n'est plus en vie
 * ({@link #isAlive()}).
 * </p>
 */
public class DefaultApplicationSession implements ApplicationSession, HttpSessionBindingListener {

    private static final Logger LOGGER = LoggerFactory.getLogger(DefaultApplicationSession.class);

    /**
     * A random UUID, distinct for each session. It also names the temporary directory, so two
     * sessions never share one.
     */
    private final String id = UUID.randomUUID().toString();

    private final Application application;

    /**
     * Volatile because it is read without the session lock: getPersistenceService reads it while
     * holding only the persistenceServices lock.
     */
    private volatile boolean alive = true;

    private volatile boolean synchro = true;

    /**
     * Guarded by the session lock. It lets dispose run its cleanup only once.
     */
    private boolean disposed;

    /**
     * Shared by request threads, hence synchronized. getTempDir reads the ServletContext from it,
     * stored under that class's name. dispose empties it.
     */
    private final Map map = Collections.synchronizedMap(new HashMap());

    private final Clipboard clipboard = new Clipboard();

    private final Messenger messenger = new Messenger();

    private SecurityContext securityContext = new SecurityContext();

    private MetadatasContext metadatasContext = new MetadatasContext();

    private NotificationManager notificationManager = new NotificationManager();

    private RequestHandler requestHandler;

    private NavigationFlowManager navigationFlowManager;

    private ScriptManager scriptManager;

    private String activeNavigationContextName;

    /** Services de persistance créés, par nom. */
    private final Map<String, PersistenceService> persistenceServices = new LinkedHashMap<String, PersistenceService>();

    /** Services de fichiers créés, par nom. */
    private final Map<String, FileService> fileServices = new LinkedHashMap<String, FileService>();

    private String userAgent;

    private Locale locale = Locale.getDefault();

    private boolean usePreferredLanguages = true;

    private File tempDir;

    /** Propriétaire positionné, ou trouvé pour l'utilisateur {@link #ownerPrincipalName}. */
    private Owner owner;

    /**
     * The principal name the cached owner was looked up for. A null lookup result is cached as
     * well, and stays until this name changes.
     */
    private String ownerPrincipalName;

    /**
     * True only after setOwner was given a non-null owner. The owner then wins over any lookup by
     * principal.
     */
    private boolean ownerSet;

    /**
     * @param application l'application qui crée la session
     */
    public DefaultApplicationSession(Application application) {
        this.application = application;
    }

    /**
     * @return l'identifiant de la session (nom de son répertoire temporaire)
     */
    public String getId() {
        return id;
    }

    // ------------------------------------------------------------------------
    // État
    // ------------------------------------------------------------------------

    @Override
    public boolean isAlive() {
        return alive;
    }

    @Override
    public void setAlive(boolean alive) {
        this.alive = alive;
    }

    @Override
    public boolean isSynchro() {
        return synchro;
    }

    @Override
    public void setSynchro(boolean synchro) {
        this.synchro = synchro;
    }

    @Override
    public Application getApplication() {
        return application;
    }

    @Override
    public Clipboard getClipboard() {
        return clipboard;
    }

    @Override
    public Messenger getMessenger() {
        return messenger;
    }

    @Override
    public Map getMap() {
        return map;
    }

    // ------------------------------------------------------------------------
    // Gestionnaires (navigation, requêtes, scripts)
    // ------------------------------------------------------------------------

    /**
     * @return le gestionnaire des requêtes, créé à la première demande par la {@link RequestHandlerFactory} de
     *         l'application (sinon un {@link RequestHandler} avec une {@link DefaultBackPolicy})
     */
    @Override
    public synchronized RequestHandler getRequestHandler() {
        // Created lazily under the session lock, so concurrent first calls still produce a single
        // handler.
        if (requestHandler == null) {
            requestHandler = createRequestHandler();
        }
        return requestHandler;
    }

    @Override
    public synchronized void setRequestHandler(RequestHandler requestHandler) {
        this.requestHandler = requestHandler;
        if (requestHandler != null) {
            // A null handler is accepted. The next getRequestHandler then builds a new one.
            requestHandler.setApplicationSession(this);
        }
    }

    protected RequestHandler createRequestHandler() {
        RequestHandler handler = null;
        // The factory is looked up under the fully qualified name of RequestHandlerFactory.
        Factory factory = getFactory(RequestHandlerFactory.class.getName());
        if (factory instanceof RequestHandlerFactory) {
            try {
                handler = ((RequestHandlerFactory) factory).createRequestHandler();
            } catch (Exception e) {
                // Any failure of the factory, checked or not, reaches the caller as an
                // OrionRuntimeException.
                throw new OrionRuntimeException(e.getMessage(), e);
            }
        }
        if (handler == null) {
            LOGGER.debug("Pas de RequestHandlerFactory : gestionnaire des requêtes par défaut");
            handler = new RequestHandler();
        }
        // The session is bound before the back policy is chosen, because DefaultBackPolicy
        // receives the handler itself.
        handler.setApplicationSession(this);
        // A back policy already set by the factory is kept.
        if (handler.getBackPolicy() == null) {
            handler.setBackPolicy(new DefaultBackPolicy(handler));
        }
        return handler;
    }

    @Override
    public synchronized NavigationFlowManager getNavigationFlowManager() {
        if (navigationFlowManager == null) {
            // Lookup order: the bean named NavigationFlowManager.ID, then the bean named after the
            // interface, then a DefaultNavigationFlowManager.
            Object manager = getSessionBean(NavigationFlowManager.ID, NavigationFlowManager.class);
            if (manager == null) {
                manager = getSessionBean(NavigationFlowManager.class.getName(), NavigationFlowManager.class);
            }
            if (manager == null) {
                manager = new DefaultNavigationFlowManager();
            }
            // If binding throws, the field stays null and the next call tries the whole lookup
            // again.
            bindSession(manager);
            navigationFlowManager = (NavigationFlowManager) manager;
        }
        return navigationFlowManager;
    }

    @Override
    public synchronized void setNavigationFlowManager(NavigationFlowManager navigationFlowManager) {
        this.navigationFlowManager = navigationFlowManager;
        if (navigationFlowManager != null) {
            bindSession(navigationFlowManager);
        }
    }

    @Override
    public String getActiveNavigationContextName() {
        return activeNavigationContextName;
    }

    @Override
    public void setActiveNavigationContextName(String activeNavigationContextName) {
        this.activeNavigationContextName = activeNavigationContextName;
    }

    /**
     * @return le contexte de navigation actif ; sans contexte actif connu (hors requête HTTP, par exemple), un
     *         nouveau contexte est créé et devient le contexte actif
     */
    @Override
    public synchronized NavigationContext getCurrentNavigationContext() {
        NavigationFlowManager manager = getNavigationFlowManager();
        if (manager == null) {
            return null;
        }
        // The active name can be stale, for example when the manager no longer holds that context.
        // In that case a context with the same name is created.
        NavigationContext navigationContext = activeNavigationContextName == null ? null
                : manager.getNavigationContext(activeNavigationContextName);
        if (navigationContext == null) {
            navigationContext = activeNavigationContextName == null ? manager.createNavigationContext()
                    : manager.createNavigationContext(activeNavigationContextName);
            if (navigationContext != null) {
                // The new context is registered with the manager and becomes the active one. If
                // creation returns null, the active name is left unchanged and null is returned.
                manager.addNavigationContext(navigationContext.getName(), navigationContext);
                activeNavigationContextName = navigationContext.getName();
            }
        }
        return navigationContext;
    }

    @Override
    public synchronized ScriptManager getScriptManager() {
        if (scriptManager == null) {
            // Only the bean named after the interface is tried. Otherwise a DefaultScriptManager
            // is used.
            Object manager = getSessionBean(ScriptManager.class.getName(), ScriptManager.class);
            if (manager == null) {
                manager = new DefaultScriptManager();
            }
            bindSession(manager);
            scriptManager = (ScriptManager) manager;
        }
        return scriptManager;
    }

    public synchronized void setScriptManager(ScriptManager scriptManager) {
        this.scriptManager = scriptManager;
    }

    // ------------------------------------------------------------------------
    // Services de persistance et de fichiers
    // ------------------------------------------------------------------------

    @Override
    public PersistenceService getDefaultPersistenceService() {
        return getPersistenceService(Consts.DEFAULT_PERSISTENCE_SERVICE_NAME);
    }

    @Override
    public PersistenceService getDefaultFilePersistenceService() {
        return getPersistenceService(Consts.DEFAULT_DATA_FILE_PERSISTENCE_SERVICE_NAME);
    }

    /**
     * @param serviceName le nom de la fabrique du service dans l'application (null : service par défaut)
     * @return le service de persistance de la session, créé et démarré à la première demande ; null si
     *         l'application n'a pas de {@link PersistenceServiceFactory} de ce nom
     */
    @Override
    public PersistenceService getPersistenceService(String serviceName) {
        // A null name means the default persistence service.
        String name = serviceName == null ? Consts.DEFAULT_PERSISTENCE_SERVICE_NAME : serviceName;
        synchronized (persistenceServices) {
            PersistenceService persistenceService = persistenceServices.get(name);
            // Once the session is no longer alive, no service is created. After dispose has
            // emptied the map, every name therefore gives null.
            if (persistenceService == null && alive) {
                Factory factory = getFactory(name);
                if (factory instanceof PersistenceServiceFactory) {
                    persistenceService = ((PersistenceServiceFactory) factory).createPersistenceService();
                    // Start runs before the service is cached. If start throws, nothing is stored
                    // and the next call creates a new service.
                    startIfNeeded(name, persistenceService);
                    persistenceServices.put(name, persistenceService);
                    LOGGER.debug("Service de persistance {} créé pour la session {}", name, id);
                } else {
                    LOGGER.debug("Pas de fabrique de service de persistance {}", name);
                }
            }
            return persistenceService;
        }
    }

    private static void startIfNeeded(String name, PersistenceService persistenceService) {
        if (persistenceService == null) {
            return;
        }
        boolean started;
        try {
            started = persistenceService.isStarted();
        } catch (UnsupportedOperationException e) {
            // service qui ne sait pas dire s'il est démarré : il ne l'est pas encore à sa création
            started = false;
        }
        if (!started) {
            try {
                persistenceService.start();
            } catch (Exception e) {
                // The localized message is followed directly by the service name.
                throw new OrionRuntimeException(Messages.getMessage(
                        "context.DefaultApplicationSession.persistenceServiceStartFailure") + name, e);
            }
        }
    }

    /**
     * @return une copie des services de persistance créés, par nom
     */
    public Map<String, PersistenceService> getPersistenceServices() {
        synchronized (persistenceServices) {
            // The copy lets callers iterate outside the lock without meeting concurrent creations
            // or the clearing done by dispose.
            return new LinkedHashMap<String, PersistenceService>(persistenceServices);
        }
    }

    /**
     * Arrête puis redémarre les services de persistance créés.
     */
    @Override
    public void restartPersistenceServices() throws Exception {
        // Each service is stopped and then started again. The first exception ends the loop, and
        // the services after it are left as they were.
        for (PersistenceService persistenceService : getPersistenceServices().values()) {
            persistenceService.stop();
            persistenceService.start();
        }
    }

    @Override
    public void reconnectAll() throws Exception {
        // Iterates a copy, so no lock is held while a service reconnects. The first exception ends
        // the loop.
        for (PersistenceService persistenceService : getPersistenceServices().values()) {
            persistenceService.reconnect();
        }
    }

    @Override
    public void disconnectAll() throws Exception {
        for (PersistenceService persistenceService : getPersistenceServices().values()) {
            persistenceService.disconnect();
        }
    }

    /**
     * @param fileServiceName le nom de la fabrique du service de fichiers (fabrique de l'application, ou bean
     *            {@link fr.quanenix.agriculture.o2.io.FileServiceFactory} du noyau)
     * @return le service de fichiers de la session, créé à la première demande, ou null s'il n'y a pas de fabrique
     */
    @Override
    public FileService getFileService(String fileServiceName) {
        synchronized (fileServices) {
            // A null name never reaches a factory and gives null.
            FileService fileService = fileServices.get(fileServiceName);
            if (fileService == null && fileServiceName != null) {
                Object factory = getFactory(fileServiceName);
                // An application factory wins over a kernel bean of the same name. The kernel is
                // only asked when the application has none.
                if (factory == null) {
                    Kernel kernel = getKernel();
                    if (kernel != null && kernel.containsBean(fileServiceName)) {
                        factory = kernel.getBean(fileServiceName);
                    }
                }
                // The orion FileServiceFactory is tried before the o2 one. Any other kind of
                // object yields no service.
                if (factory instanceof fr.quanenix.agriculture.orion.factory.FileServiceFactory) {
                    fileService = ((fr.quanenix.agriculture.orion.factory.FileServiceFactory) factory)
                            .createFileService();
                } else if (factory instanceof fr.quanenix.agriculture.o2.io.FileServiceFactory) {
                    fileService = ((fr.quanenix.agriculture.o2.io.FileServiceFactory) factory).createFileService();
                }
                if (fileService != null) {
                    // Only a created service is cached. A missing factory is therefore looked up
                    // again on every call.
                    fileServices.put(fileServiceName, fileService);
                } else {
                    LOGGER.debug("Pas de fabrique de service de fichiers {}", fileServiceName);
                }
            }
            return fileService;
        }
    }

    // ------------------------------------------------------------------------
    // Sécurité, métadonnées, notifications, propriétaire
    // ------------------------------------------------------------------------

    @Override
    public SecurityContext getSecurityContext() {
        return securityContext;
    }

    @Override
    public void setSecurityContext(SecurityContext securityContext) {
        this.securityContext = securityContext;
    }

    @Override
    public MetadatasContext getMetadatasContext() {
        return metadatasContext;
    }

    @Override
    public void setMetadatasContext(MetadatasContext metadatasContext) {
        this.metadatasContext = metadatasContext;
    }

    @Override
    public NotificationManager getNotificationManager() {
        return notificationManager;
    }

    @Override
    public void setNotificationManager(NotificationManager notificationManager) {
        this.notificationManager = notificationManager;
    }

    /**
     * @return le propriétaire des préférences de l'utilisateur : celui positionné, sinon le {@link Member} enregistré
     *         sous le nom de l'utilisateur connecté (service de persistance par défaut), null si personne n'est
     *         connecté ou si ce membre n'existe pas
     */
    @Override
    public synchronized Owner getOwner() {
        // An owner set explicitly is returned even if the connected user changes.
        if (ownerSet) {
            return owner;
        }
        Principal principal = securityContext == null ? null : securityContext.getDefaultPrincipal();
        String principalName = principal == null ? null : principal.getName();
        // When no one is connected, this returns null but keeps the cached owner and its principal
        // name.
        if (principalName == null) {
            return null;
        }
        // The member is looked up only when the principal name changes. For example, user "a" then
        // "a" again gives one query; "a" then "b" gives two.
        if (!principalName.equals(ownerPrincipalName)) {
            owner = findMember(principalName);
            ownerPrincipalName = principalName;
        }
        return owner;
    }

    /**
     * Positionne le propriétaire des préférences (null : il est de nouveau cherché d'après l'utilisateur connecté).
     */
    public synchronized void setOwner(Owner owner) {
        this.owner = owner;
        this.ownerSet = owner != null;
        // Clearing the principal name forces a fresh lookup on the next getOwner.
        this.ownerPrincipalName = null;
    }

    /**
     * @return le membre de ce nom, ou null
     */
    protected Owner findMember(String memberName) {
        PersistenceService persistenceService = getDefaultPersistenceService();
        if (persistenceService == null) {
            return null;
        }
        MappingConfiguration mappingConfiguration = persistenceService.getMappingConfiguration();
        if (mappingConfiguration == null || mappingConfiguration.getClassMappings() == null) {
            return null;
        }
        String entityName = null;
        // Picks a mapped class that is Member or extends it. Member itself ends the search.
        // Otherwise the last subclass met in the map's iteration order is used.
        for (Object value : mappingConfiguration.getClassMappings().values()) {
            Class<?> mappedClass = ((ClassMapping) value).getMappedClass();
            if (mappedClass != null && Member.class.isAssignableFrom(mappedClass)) {
                entityName = mappedClass.getName();
                if (Member.class.equals(mappedClass)) {
                    break;
                }
            }
        }
        if (entityName == null) {
            LOGGER.debug("Aucune classe Member mappée : pas de propriétaire pour {}", memberName);
            return null;
        }
        try {
            Map<String, Object> parameters = new HashMap<String, Object>();
            parameters.put("name", memberName);
            // The member name goes in as a bound parameter. Only the entity name, taken from the
            // mapping, is concatenated into the query.
            Collection found = persistenceService.find("from " + entityName + " o where o.name = :name", parameters,
                    false);
            // If several members share the name, the first one returned is used.
            return found == null || found.isEmpty() ? null : (Owner) found.iterator().next();
        } catch (Exception e) {
            // A failed query is only logged and treated as "no member". getOwner then caches that
            // null for this principal.
            LOGGER.warn("Recherche du membre {} impossible : {}", memberName, e.getMessage());
            return null;
        }
    }

    // ------------------------------------------------------------------------
    // Langue, navigateur, répertoire temporaire
    // ------------------------------------------------------------------------

    @Override
    public String getUserAgent() {
        return userAgent;
    }

    @Override
    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    @Override
    public Locale getLocale() {
        return locale;
    }

    @Override
    public void setLocale(Locale locale) {
        // A null locale falls back to the JVM default, so getLocale never returns null.
        this.locale = locale == null ? Locale.getDefault() : locale;
    }

    @Override
    public boolean usePreferredLanguages() {
        return usePreferredLanguages;
    }

    @Override
    public void setUsePreferredLanguages(boolean usePreferredLanguages) {
        this.usePreferredLanguages = usePreferredLanguages;
    }

    /**
     * @return le chemin du répertoire temporaire de la session, relatif à la racine de l'application web
     *         ({@value Consts#TEMP_DIR_ROOT}/identifiant)
     */
    @Override
    public String getRelativeTempDir() {
        return Consts.TEMP_DIR_ROOT + "/" + id;
    }

    /**
     * @return le répertoire temporaire de la session, créé à la première demande : dans l'application web si elle
     *         est déployée en répertoire, sinon dans le répertoire temporaire du système
     */
    @Override
    public synchronized File getTempDir() {
        if (tempDir == null) {
            File directory = null;
            // The ServletContext is found in the session map only if it was stored there under its
            // class name.
            Object servletContext = map.get(ServletContext.class.getName());
            if (servletContext instanceof ServletContext) {
                // getRealPath gives null when the web application is not deployed as a directory,
                // for example when it runs from an unexpanded WAR.
                String realPath = ((ServletContext) servletContext).getRealPath("/" + getRelativeTempDir());
                if (realPath != null) {
                    directory = new File(realPath);
                }
            }
            if (directory == null) {
                // Fallback path: java.io.tmpdir/orion/ followed by the relative temp dir.
                directory = new File(new File(System.getProperty("java.io.tmpdir"), "orion"), getRelativeTempDir());
            }
            // A failed mkdirs is only logged. The directory returned, and cached, may then not
            // exist.
            if (!directory.isDirectory() && !directory.mkdirs()) {
                LOGGER.warn("Création du répertoire temporaire {} impossible", directory);
            }
            tempDir = directory;
        }
        return tempDir;
    }

    // ------------------------------------------------------------------------
    // Fin de la session
    // ------------------------------------------------------------------------

    /**
     * Libère la session : elle n'est plus en vie, ses services de persistance sont arrêtés, ses messages,
     * notifications, presse-papiers et répertoire temporaire sont effacés. Sans effet la seconde fois.
     */
    @Override
    public void dispose() {
        // The check and the set happen under one lock, so concurrent calls (logout racing HTTP
        // session expiry) run the cleanup only once. Setting alive to false right away stops new
        // persistence services from being created.
        synchronized (this) {
            if (disposed) {
                return;
            }
            disposed = true;
            alive = false;
        }
        LOGGER.debug("Libération de la session {}", id);
        List<Map.Entry<String, PersistenceService>> services;
        synchronized (persistenceServices) {
            // The map is copied and cleared under its lock, then the services are stopped outside
            // it. A slow stop does not block other threads, and one failure does not prevent the
            // remaining stops.
            services = new ArrayList<Map.Entry<String, PersistenceService>>(persistenceServices.entrySet());
            persistenceServices.clear();
        }
        for (Map.Entry<String, PersistenceService> entry : services) {
            try {
                entry.getValue().stop();
            } catch (Exception e) {
                LOGGER.warn("Arrêt du service de persistance {} impossible : {}", entry.getKey(), e.getMessage());
            }
        }
        synchronized (fileServices) {
            fileServices.clear();
        }
        if (navigationFlowManager instanceof Disposable) {
            ((Disposable) navigationFlowManager).dispose();
        }
        messenger.clear();
        clipboard.clear();
        if (notificationManager != null) {
            notificationManager.clear();
        }
        map.clear();
        // tempDir is guarded by the session lock, as in getTempDir.
        synchronized (this) {
            if (tempDir != null) {
                delete(tempDir);
                tempDir = null;
            }
        }
        // The application is told last, after every resource of the session has been released.
        if (application instanceof DefaultApplication) {
            ((DefaultApplication) application).sessionDisposed(this);
        }
    }

    /**
     * Children are deleted first because File.delete fails on a non-empty directory. listFiles
     * gives null for a plain file or a directory that cannot be read.
     */
    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        if (file.exists() && !file.delete()) {
            LOGGER.debug("Suppression de {} impossible", file);
        }
    }

    /**
     * Session HTTP : rien à faire à l'attachement.
     */
    @Override
    public void valueBound(HttpSessionBindingEvent event) {
        // la session est attachée à la session HTTP par le Context
    }

    /**
     * La session HTTP est invalidée, expire ou ne porte plus cette session : elle est libérée.
     */
    @Override
    public void valueUnbound(HttpSessionBindingEvent event) {
        // Runs when the HTTP session is invalidated or expires, or when this attribute is removed
        // or replaced. If the session was already disposed, the call does nothing.
        dispose();
    }

    // ------------------------------------------------------------------------
    // Outils
    // ------------------------------------------------------------------------

    private Kernel getKernel() {
        return application == null ? null : application.getKernel();
    }

    private Factory getFactory(String name) {
        return application == null ? null : application.getFactory(name);
    }

    /**
     * @return le bean du noyau de ce nom, s'il est du type attendu et n'est pas un singleton (partagé par toutes les
     *         sessions) ; null sinon, ou si le noyau ne peut pas le créer ici (portée "session" hors requête HTTP)
     */
    private Object getSessionBean(String beanName, Class<?> type) {
        Kernel kernel = getKernel();
        if (kernel == null || !kernel.containsBean(beanName)) {
            return null;
        }
        // A singleton would be shared by every session, and each bindSession would overwrite the
        // session it holds. It is therefore refused.
        if (kernel.isSingleton(beanName)) {
            LOGGER.warn("Le bean {} est un singleton : il ne peut pas servir à une seule session", beanName);
            return null;
        }
        try {
            Object bean = kernel.getBean(beanName);
            return type.isInstance(bean) ? bean : null;
        } catch (RuntimeException e) {
            LOGGER.debug("Bean {} indisponible : {}", beanName, e.getMessage());
            return null;
        }
    }

    /**
     * Donne la session à un gestionnaire : {@link SessionAware#setApplicationSession}, ou sa méthode publique
     * {@code setApplicationSession(ApplicationSession)} s'il en a une.
     */
    private void bindSession(Object target) {
        if (target instanceof SessionAware) {
            ((SessionAware) target).setApplicationSession(this);
            return;
        }
        try {
            // getMethod only finds a public method whose parameter type is exactly
            // ApplicationSession.
            Method setter = target.getClass().getMethod("setApplicationSession", ApplicationSession.class);
            setter.invoke(target, this);
        } catch (NoSuchMethodException e) {
            LOGGER.debug("{} ne reçoit pas la session", target.getClass().getName());
        } catch (ReflectiveOperationException e) {
            // Reflection failures other than a missing method, including exceptions thrown by the
            // setter itself, are wrapped.
            throw new OrionRuntimeException(e.getMessage(), e);
        }
    }

    @Override
    public String toString() {
        return "DefaultApplicationSession[" + id + (alive ? "" : ", libérée") + "]";
    }
}
