/*
 * Builds a Hibernate session factory from a classpath configuration file and hands out persistence
 * services bound to it. The no-argument instance is filled through setters first (configuration
 * file, extensions, kernel listener names, custom types) and then configure() runs. configure()
 * reads the file, puts this factory's Hibernate event listeners in front of each listener array,
 * builds the session factory, derives the mapping configuration and instantiates the
 * kernel-declared persistence listeners into a class-keyed map that seeds the listener cache.
 * createPersistenceService and findAllListenersForEntity rely on that state, and dispose closes
 * the session factory and empties the listener collections.
 */
package fr.quanenix.agriculture.orion.factory.hibernate;

import fr.quanenix.agriculture.o2.kernel.Configurable;
import fr.quanenix.agriculture.o2.kernel.Disposable;
import fr.quanenix.agriculture.o2.kernel.Extensible;
import fr.quanenix.agriculture.orion.OrionRuntimeException;
import fr.quanenix.agriculture.orion.business.PersistentEntity;
import fr.quanenix.agriculture.orion.factory.PersistenceServiceFactory;
import fr.quanenix.agriculture.orion.persistence.MappingConfiguration;
import fr.quanenix.agriculture.orion.persistence.PersistenceService;
import fr.quanenix.agriculture.orion.persistence.event.DefaultPersistenceListenersCache;
import fr.quanenix.agriculture.orion.persistence.event.PersistenceListener;
import fr.quanenix.agriculture.orion.persistence.event.PersistenceListenersCache;
import fr.quanenix.agriculture.orion.persistence.hibernate.HibernatePersistenceService;
import fr.quanenix.agriculture.orion.persistence.hibernate.event.PostDeleteListener;
import fr.quanenix.agriculture.orion.persistence.hibernate.event.PostInsertListener;
import fr.quanenix.agriculture.orion.persistence.hibernate.event.PostLoadListener;
import fr.quanenix.agriculture.orion.persistence.hibernate.event.PostUpdateListener;
import fr.quanenix.agriculture.orion.persistence.hibernate.event.PreDeleteListener;
import fr.quanenix.agriculture.orion.persistence.hibernate.event.PreInsertListener;
import fr.quanenix.agriculture.orion.persistence.hibernate.event.PreLoadListener;
import fr.quanenix.agriculture.orion.persistence.hibernate.event.PreUpdateListener;
import fr.quanenix.agriculture.orion.persistence.hibernate.event.SaveOrUpdateListener;
import fr.quanenix.agriculture.orion.persistence.hibernate.rollback.InsertListenerForGeneratedKey;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.hibernate.HibernateException;
import org.hibernate.SessionFactory;
import org.hibernate.cfg.Configuration;
import org.hibernate.cfg.Environment;
import org.hibernate.engine.SessionFactoryImplementor;
import org.hibernate.event.EventListeners;
import org.hibernate.event.PostDeleteEventListener;
import org.hibernate.event.PostInsertEventListener;
import org.hibernate.event.PostLoadEventListener;
import org.hibernate.event.PostUpdateEventListener;
import org.hibernate.event.PreDeleteEventListener;
import org.hibernate.event.PreInsertEventListener;
import org.hibernate.event.PreLoadEventListener;
import org.hibernate.event.PreUpdateEventListener;
import org.hibernate.event.SaveOrUpdateEventListener;
import org.hibernate.type.CustomType;
import org.hibernate.usertype.UserType;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p/>
 * Cette classe est un utilitaire pour obtenir un module de persistance.
 * <p/>
 */
public class BaseHibernatePersistenceServiceFactory
        implements PersistenceServiceFactory, Configurable, Disposable, Extensible {

    /**
     * Shared by all instances, used for the debug and info traces of configuration and disposal.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(BaseHibernatePersistenceServiceFactory.class);

    /**
     * Stays null until setName is called or getName first runs, which then stores the default.
     */
    private String name = null;

    /**
     * Resource path looked up through the thread context class loader in createConfiguration;
     * configure fails fast when it is null or not found.
     */
    private String configurationFile;

    /**
     * Default of 100, copied into each new service as both its initial and its current max result.
     */
    private int maxResults = 100;

    /**
     * Raw map whose entries are copied into a Properties object before the configuration file is
     * read, so it must be set before configure runs.
     */
    private Map extensions = new HashMap();

    /**
     * Can be set through setUseXA, but configure overwrites it from the presence of the
     * jta.UserTransaction property.
     */
    private boolean useXA = false;

    /**
     * Null until configure or setSessionFactory runs, and set back to null by dispose.
     */
    protected SessionFactoryImplementor sessionFactory;

    /**
     * Kept after configure so every service built by createPersistenceService receives the same
     * Configuration instance.
     */
    protected Configuration configuration;

    /**
     * Business class to UserType pairs searched by getTypeForValue; a key also matches subclasses
     * of that class.
     */
    private Map<Class<?>, UserType> customTypesForBusinessTypes = new HashMap<Class<?>, UserType>();

    /**
     * Built from the session factory inside configure, after buildSessionFactory, because the
     * builder reads the built factory.
     */
    protected MappingConfiguration mappingConfiguration;

    /**
     * Target class to listener; a key holds one listener, so a second listener for the same class
     * replaces the earlier map entry.
     */
    private Map<Class<?>, PersistenceListener> persistenceListenersMap =
            new HashMap<Class<?>, PersistenceListener>();

    /** Donnés par le noyau : nom de la classe métier -> nom de la classe du listener. */
    private Map<String, String> persistenceListenerNames = new HashMap<String, String>();

    /**
     * Raw list kept next to persistenceListenersMap; unlike the map it keeps every listener added,
     * including one whose target class was already present.
     */
    private List persistenceListeners = new ArrayList();

    /**
     * configure is the only place here that initializes the cache, with the map's content at that
     * moment.
     */
    private PersistenceListenersCache persistenceListenersCache = new DefaultPersistenceListenersCache();


    /**
     * Does no work; the instance becomes usable only after the setters and then configure have
     * run.
     */
    public BaseHibernatePersistenceServiceFactory() {
    }

    /**
     * Method createPersistenceService.
     * 
     * @return PersistenceService
     */
    @Override
    public PersistenceService createPersistenceService() {
        // Each call creates a new service that holds a reference back to this factory;
        // configuration is passed as it stands and is still null if configure has not run.
        HibernatePersistenceService persistenceService = new HibernatePersistenceService(this);
        persistenceService.setConfiguration(configuration);
        // The same maxResults value feeds both the initial and the current limit, so a service
        // starts with its limit equal to its initial value.
        persistenceService.setIntialMaxResult(getMaxResults());
        persistenceService.setMaxResults(getMaxResults());
        persistenceService.setUseXA(isUseXA());
        return persistenceService;
    }

    /**
     * Returns the name.
     * 
     * @return String
     */
    public String getName() {
        // Lazy default: without setName, the name becomes the fully qualified name of the
        // PersistenceServiceFactory interface and is stored for later calls.
        if (name == null) {
            name = PersistenceServiceFactory.class.getName();
        }
        return name;
    }

    /**
     * Returns the configurationFile.
     * 
     * @return String
     */
    public String getConfigurationFile() {
        return configurationFile;
    }

    public void setConfigurationFile(String string) {
        configurationFile = string;
    }

    /**
     * Only configure calls this; the returned Configuration carries the extension properties plus
     * whatever the file declares.
     */
    private Configuration createConfiguration() {
        // Création de la configuration.
        Properties properties = new Properties();
        // Properties is a Hashtable, so a null key or value among the extensions makes putAll
        // throw NullPointerException.
        properties.putAll(extensions);
        Configuration tempConfiguration = new Configuration();
        tempConfiguration.addProperties(properties);
        // récupère la configuration.
        LOGGER.debug("Configure {}, {} ...", getName(), configurationFile);
        // The null check follows the debug trace, so the trace is written even when configuration
        // is about to fail.
        if (configurationFile == null) {
            throw new OrionRuntimeException(
                    "configurationFile is null. (check kernel.cfg.xml set-property)");
        }
        // The file is resolved as a class path resource of the context class loader, not as a file
        // system path.
        URL url = Thread.currentThread().getContextClassLoader().getResource(configurationFile);
        if (url == null) {
            throw new OrionRuntimeException(
                    "Configuration file not found : " + getConfigurationFile() + ".");
        }
        LOGGER.debug("Configure(): {}", url);
        return tempConfiguration.configure(url);
    }

    /**
     * Configure le service de persistance.
     */
    public void configure() throws Exception {

        // récupère la configuration.
        configuration = createConfiguration();
        // on_close is applied only when neither JTA nor an explicit release mode is configured, so
        // a value from the file or the extensions always takes precedence.
        if (configuration.getProperty("jta.UserTransaction") == null
                && configuration.getProperty(Environment.RELEASE_CONNECTIONS) == null) {
            // la session garde sa connexion jusqu'à sa déconnexion (fin de requête), qui la rend propre au pool
            configuration.setProperty(Environment.RELEASE_CONNECTIONS, "on_close");
        }

        // The listeners must be placed on the Configuration before buildSessionFactory, since the
        // factory is built from the event listener arrays that the Configuration holds at that
        // moment.
        initializeHibernateListeners();

        // The result is cast to SessionFactoryImplementor, which the mapping builder on the next
        // step and other holders of sessionFactory work with.
        sessionFactory = (SessionFactoryImplementor) configuration.buildSessionFactory();

        // On crée la configuration du "mapping" (classes persistantes, id, propriétés ...)
        mappingConfiguration =
                new HibernateMappingConfigurationBuilder(sessionFactory).createMappingConfiguration();

        // Needs mappingConfiguration to exist before it runs, and must come before the cache is
        // initialized so the cache sees the kernel listeners.
        initializePersistenceListeners();

        // JTA presence alone decides XA here, overriding any earlier setUseXA call.
        useXA = configuration.getProperty("jta.UserTransaction") != null;

        // The cache is seeded with the live class-to-listener map filled by the previous steps.
        persistenceListenersCache.initialize(getPersistenceListenersMap());

        LOGGER.debug("Configuration terminée.");
    }

    /**
     * Copies the current array, appends the listener, then reverses. With existing [A, B], adding
     * N gives [A, B, N] and then [N, B, A]: the new listener runs first and the earlier ones run
     * in reverse order.
     */
    protected void addPreUpdateListenerToConfiguration(PreUpdateListener preUpdateListener) {
        EventListeners eventListeners = configuration.getEventListeners();
        PreUpdateEventListener[] array = eventListeners.getPreUpdateEventListeners();
        List<PreUpdateEventListener> list =
                new ArrayList<PreUpdateEventListener>((Collection) Arrays.asList(array));
        list.add(preUpdateListener);
        Collections.reverse(list);
        eventListeners.setPreUpdateEventListeners(list.toArray(new PreUpdateEventListener[list.size()]));
    }

    protected void addPostUpdateListenerToConfiguration(PostUpdateListener postUpdateListener) {
        EventListeners eventListeners = configuration.getEventListeners();
        PostUpdateEventListener[] array = eventListeners.getPostUpdateEventListeners();
        List<PostUpdateEventListener> list =
                new ArrayList<PostUpdateEventListener>(Arrays.asList(array));
        list.add(postUpdateListener);
        Collections.reverse(list);
        eventListeners.setPostUpdateEventListeners(list.toArray(new PostUpdateEventListener[list.size()]));
    }

    /**
     * Le listener de clé générée est placé en tête de liste.
     */
    protected void addPreInsertListenerToConfiguration(PreInsertListener preInsertListener) {

        // Same append-and-reverse as the other add methods, then a generated-key listener is put
        // at index 0. With existing [A] and new N: [A, N], reversed [N, A], then [K, N, A], where
        // K is the InsertListenerForGeneratedKey bound to this factory.
        EventListeners eventListeners = configuration.getEventListeners();
        PreInsertEventListener[] array = eventListeners.getPreInsertEventListeners();
        List<PreInsertEventListener> list =
                new ArrayList<PreInsertEventListener>((Collection) Arrays.asList(array));
        list.add(preInsertListener);
        Collections.reverse(list);
        list.add(0, new InsertListenerForGeneratedKey(this));
        eventListeners.setPreInsertEventListeners(list.toArray(new PreInsertEventListener[list.size()]));
    }

    /**
     * Append then reverse, so the new post-insert listener ends up first.
     */
    protected void addPostInsertListenerToConfiguration(PostInsertListener postInsertListener) {
        EventListeners eventListeners = configuration.getEventListeners();
        PostInsertEventListener[] array = eventListeners.getPostInsertEventListeners();
        List<PostInsertEventListener> list =
                new ArrayList<PostInsertEventListener>(Arrays.asList(array));
        list.add(postInsertListener);
        Collections.reverse(list);
        eventListeners.setPostInsertEventListeners(list.toArray(new PostInsertEventListener[list.size()]));
    }

    /**
     * Append then reverse, so the new pre-delete listener ends up first.
     */
    protected void addPreDeleteListenerToConfiguration(PreDeleteListener preDeleteListener) {
        EventListeners eventListeners = configuration.getEventListeners();
        PreDeleteEventListener[] array = eventListeners.getPreDeleteEventListeners();
        List<PreDeleteEventListener> list =
                new ArrayList<PreDeleteEventListener>(Arrays.asList(array));
        list.add(preDeleteListener);
        Collections.reverse(list);
        eventListeners.setPreDeleteEventListeners(list.toArray(new PreDeleteEventListener[list.size()]));
    }

    /**
     * Append then reverse, so the new post-delete listener ends up first.
     */
    protected void addPostDeleteListenerToConfiguration(PostDeleteListener postDeleteListener) {
        EventListeners eventListeners = configuration.getEventListeners();
        PostDeleteEventListener[] array = eventListeners.getPostDeleteEventListeners();
        List<PostDeleteEventListener> list =
                new ArrayList<PostDeleteEventListener>(Arrays.asList(array));
        list.add(postDeleteListener);
        Collections.reverse(list);
        eventListeners.setPostDeleteEventListeners(list.toArray(new PostDeleteEventListener[list.size()]));
    }

    /**
     * Append then reverse, so the new save-or-update listener ends up first.
     */
    protected void addSaveOrUpdateListenerToConfiguration(SaveOrUpdateListener saveOrUpdateListener) {
        EventListeners eventListeners = configuration.getEventListeners();
        SaveOrUpdateEventListener[] array = eventListeners.getSaveOrUpdateEventListeners();
        List<SaveOrUpdateEventListener> list =
                new ArrayList<SaveOrUpdateEventListener>((Collection) Arrays.asList(array));
        ((List) list).add(saveOrUpdateListener);
        Collections.reverse(list);
        eventListeners.setSaveOrUpdateEventListeners(list.toArray(
                new SaveOrUpdateEventListener[list.size()]));
    }

    /**
     * Append then reverse, so the new pre-load listener ends up first.
     */
    protected void addPreLoadListenerToConfiguration(PreLoadListener preLoadListener) {
        EventListeners eventListeners = configuration.getEventListeners();
        PreLoadEventListener[] array = eventListeners.getPreLoadEventListeners();
        List<PreLoadEventListener> list =
                new ArrayList<PreLoadEventListener>((Collection) Arrays.asList(array));
        list.add(preLoadListener);
        Collections.reverse(list);
        eventListeners.setPreLoadEventListeners(list.toArray(new PreLoadEventListener[list.size()]));
    }

    /**
     * Append then reverse, so the new post-load listener ends up first.
     */
    protected void addPostLoadListenerToConfiguration(PostLoadListener postLoadListener) {
        EventListeners eventListeners = configuration.getEventListeners();
        PostLoadEventListener[] array = eventListeners.getPostLoadEventListeners();
        List<PostLoadEventListener> list = new ArrayList<PostLoadEventListener>((Collection) Arrays.asList(array));
        list.add(postLoadListener);
        Collections.reverse(list);
        eventListeners.setPostLoadEventListeners(list.toArray(new PostLoadEventListener[list.size()]));
    }

    /**
     * Ajout des persistence listeners déclarés dans le noyau.
     */
    protected void initializePersistenceListeners() {
        // Protected hook: a subclass overriding it without calling super skips the kernel-declared
        // listeners.
        addPersistenceListenersFromKernel();
    }

    /**
     * Runs once per configure call; each listener gets a reference to this factory before
     * registration so it can reach the factory's state when Hibernate fires events.
     */
    private void initializeHibernateListeners() {
        PreUpdateListener preUpdateListener = new PreUpdateListener();
        PostUpdateListener postUpdateListener = new PostUpdateListener();
        PreInsertListener preInsertListener = new PreInsertListener();
        PostInsertListener postInsertListener = new PostInsertListener();
        PreDeleteListener preDeleteListener = new PreDeleteListener();
        PostDeleteListener postDeleteListener = new PostDeleteListener();
        SaveOrUpdateListener saveOrUpdateListener = new SaveOrUpdateListener();
        PostLoadListener postLoadListener = new PostLoadListener();
        PreLoadListener preLoadListener = new PreLoadListener();

        preDeleteListener.setPersistenceServiceFactory(this);
        postDeleteListener.setPersistenceServiceFactory(this);

        preInsertListener.setPersistenceServiceFactory(this);
        postInsertListener.setPersistenceServiceFactory(this);

        preUpdateListener.setPersistenceServiceFactory(this);
        postUpdateListener.setPersistenceServiceFactory(this);

        saveOrUpdateListener.setPersistenceServiceFactory(this);

        postLoadListener.setPersistenceServiceFactory(this);
        preLoadListener.setPersistenceServiceFactory(this);

        // Each add method touches only the array of its own event type, so the order of these
        // calls does not change the final arrays.
        addPreUpdateListenerToConfiguration(preUpdateListener);
        addPostUpdateListenerToConfiguration(postUpdateListener);
        addPreInsertListenerToConfiguration(preInsertListener);
        addPostInsertListenerToConfiguration(postInsertListener);
        addPreDeleteListenerToConfiguration(preDeleteListener);
        addPostDeleteListenerToConfiguration(postDeleteListener);
        addSaveOrUpdateListenerToConfiguration(saveOrUpdateListener);

        addPreLoadListenerToConfiguration(preLoadListener);
        addPostLoadListenerToConfiguration(postLoadListener);
    }

    /**
     * Ferme la factory et la {@link SessionFactoryImplementor} associée.
     */
    public void dispose() {
        // Must follow configure or setSessionFactory, since it closes the session factory without
        // a null check.
        try {
            LOGGER.info("Destruction de " + getName() + "...");
            sessionFactory.close();
            sessionFactory = null;
            // Clears the list in place, which also empties any list passed earlier to
            // setPersistenceListeners.
            persistenceListeners.clear();
            persistenceListenersMap.clear();
            mappingConfiguration = null;
            LOGGER.info("Destruction achevée.");
        } catch (HibernateException e) {
            // Only a HibernateException from close is wrapped; the name-based log message has
            // already been written.
            throw new OrionRuntimeException(
                    "La fermeture de la HibernatePersistenceServiceFactory a échoué (" + getConfigurationFile() +
                            ".", e);
        }
    }

    public MappingConfiguration getMappingConfiguration() {
        return mappingConfiguration;
    }

    /**
     * Replaces the list that addPersistenceListener appends to; the map and cache are not touched.
     */
    public void setPersistenceListeners(List persistenceListeners) {
        this.persistenceListeners = persistenceListeners;
    }

    /**
     * Map la liste des persistence listener en paramètre du Kernel dans le map des persistence listeners.
     */
    public void addPersistenceListenersFromKernel() {
        // Each entry maps a business class name (key) to a listener class name (value); both are
        // loaded with Class.forName through this class's loader, unlike the configuration file.
        Set entries = persistenceListenerNames.entrySet();
        for (Object entry1 : entries) {
            Map.Entry entry = (Map.Entry) entry1;
            String key = (String) entry.getKey();
            String classMapping = (String) entry.getValue();
            PersistenceListener listener;
            try {
                // A class that does not implement PersistenceListener fails here with a
                // ClassCastException, which the catch blocks below do not wrap.
                listener = (PersistenceListener) (Class.forName(classMapping)).newInstance();
                listener.setTargetClass(Class.forName(key));
                addPersistenceListener(listener);
            } catch (InstantiationException e) {
                // The first failing entry aborts the loop; listeners from entries processed before
                // it stay registered.
                throw new OrionRuntimeException(
                        "Can not add persistence listeners from Kernel (check your kernel configuration).", e);
            } catch (IllegalAccessException e) {
                throw new OrionRuntimeException(
                        "Can not add persistence listeners from Kernel (check your kernel configuration).", e);
            } catch (ClassNotFoundException e) {
                throw new OrionRuntimeException(
                        "Can not add persistence listeners from Kernel (check your kernel configuration).", e);
            }
        }
    }

    /**
     * Ajoute un listener selon la classe targetclass.
     *
     * @param persistenceListener
     */
    public void addPersistenceListener(PersistenceListener persistenceListener) {
        // Skips null and any listener already equal to a value in the map; getTargetClass must be
        // non-null because its name is logged. For listeners L1 then L2 both targeting X, the map
        // keeps L2 while the list holds both.
        if (persistenceListener != null && !persistenceListenersMap.values().contains(persistenceListener)) {
            LOGGER.debug("addPersistenceListener : {}", persistenceListener.getTargetClass().getName());
            persistenceListenersMap.put(persistenceListener.getTargetClass(), persistenceListener);
            persistenceListeners.add(persistenceListener);
        }
    }

    public SessionFactory getSessionFactory() {
        return sessionFactory;
    }

    public void setSessionFactory(SessionFactory sessionFactory) {
        // The cast fails with ClassCastException when the given factory is not a
        // SessionFactoryImplementor.
        this.sessionFactory = (SessionFactoryImplementor) sessionFactory;
    }

    public void setMappingConfiguration(MappingConfiguration mappingConfiguration) {
        this.mappingConfiguration = mappingConfiguration;
    }

    /**
     * Returns the live list, so changes made by callers are seen by this factory.
     */
    public List getPersistenceListeners() {
        return persistenceListeners;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        // Goes through getName, so printing the factory can store the default name as a side
        // effect.
        return this.getName();
    }

    /**
     * Returns the live class-to-listener map, the same one passed to the cache in configure.
     */
    public Map getPersistenceListenersMap() {
        return persistenceListenersMap;
    }

    public void setPersistenceListenersMap(Map persistenceListenersMap) {
        // Fills the name map read by addPersistenceListenersFromKernel, not the instance map
        // returned by getPersistenceListenersMap; it has to be called before configure.
        this.persistenceListenerNames = persistenceListenersMap;
    }

    public boolean isUseXA() {
        return useXA;
    }

    public void setUseXA(boolean useXA) {
        this.useXA = useXA;
    }

    public Map getExtensions() {
        return extensions;
    }

    /**
     * <p/>
     * Configure les extensions : propriétés ajoutées à la configuration Hibernate avant la lecture du fichier de
     * configuration.
     * <p/>
     *
     * @see Extensible#setExtensions(java.util.Map)
     */
    public void setExtensions(Map extensions) {
        this.extensions = extensions;
    }

    /**
     * @return Returns the maxResults.
     */
    public int getMaxResults() {
        return maxResults;
    }

    /**
     * @param maxResults The maxResults to set.
     */
    public void setMaxResults(int maxResults) {
        this.maxResults = maxResults;
    }

    public CustomType getTypeForValue(Object value) {
        // Null yields no type. For a collection, the first element's class is used, and an empty
        // collection yields no type.
        if (value == null) { return null; }
        Class<?> valueClass = value.getClass();
        if (value instanceof Collection) {
            Collection values = (Collection) value;
            if (values.isEmpty()) { return null; }
            valueClass = values.iterator().next().getClass();
        }
        // Returns a fresh CustomType for the first entry whose key is the value's class or a
        // supertype of it; when several keys match, the iteration order of the map in use decides
        // which one wins.
        Set<Map.Entry<Class<?>, UserType>> entrySet = customTypesForBusinessTypes.entrySet();
        for (Map.Entry<Class<?>, UserType> entry : entrySet) {
            if (entry.getKey().isAssignableFrom(valueClass)) {
                return new CustomType(entry.getValue());
            }
        }
        // No match means the caller gets null.
        return null;
    }

    public Map<Class<?>, UserType> getCustomTypesForBusinessTypes() {
        return customTypesForBusinessTypes;
    }

    public void setCustomTypesForBusinessTypes(Map<Class<?>, UserType> customTypesForBusinessTypes) {
        // Replaces the map instance, so later changes made through the old map no longer affect
        // getTypeForValue.
        this.customTypesForBusinessTypes = customTypesForBusinessTypes;
    }

    public List<PersistenceListener> findAllListenersForEntity(PersistentEntity entity) {
        // Delegates to the cache seeded in configure, so it depends on configure having run.
        return persistenceListenersCache.findAllListenersForEntity(entity);
    }

}
