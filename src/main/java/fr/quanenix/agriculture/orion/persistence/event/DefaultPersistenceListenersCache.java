package fr.quanenix.agriculture.orion.persistence.event;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * The cache manager.
 * 
 * @see PersistenceListenersCache
 */
public class DefaultPersistenceListenersCache implements PersistenceListenersCache{
	
	/**
	 * This is set only by initialize, which must run before any lookup because the lookup reads
	 * this map directly.
	 */
	private Map<Class<?>, PersistenceListener> allListenersMap;
	
    /** 
     * The cache.  
     * We store in the cache an entity and its list of persistence listeners. 
     */
    private final ConcurrentMap<Class<?>, List<PersistenceListener>> cache = 
        new ConcurrentHashMap<Class<?>, List<PersistenceListener>>();
    
    /**
     * ORION - Allows to access the cache.
     * 
     * @return The cache.
     */
    private ConcurrentMap<Class<?>, List<PersistenceListener>> getListenersCache() {
        return cache;
    }
    
    /**
     * ORION - Allow to reset the cache.
     */
    public void resetListenersCache() {
        // Lists are rebuilt lazily on the next lookup for each class.
        this.cache.clear();
    }
    
    /**
     * ORION - Find and returns all {@link PersistenceListener} for a given entity.
     * 
     * {@link DefaultPersistenceListenersCache#findAllListenersForEntity(Object)}

     * @param entity The entity to process.
     * 
     * @return The list of {@link PersistenceListener} for the entity.
     */
    @Override
    public List<PersistenceListener> findAllListenersForEntity(final Object entity) {
        
        final ConcurrentMap<Class<?>, List<PersistenceListener>> persistenceListenersCache = 
            this.getListenersCache();
        
        // The cache is keyed by the runtime class, so a subclass or a proxy class gets its own
        // entry.
        final Class<?> entityClass = entity.getClass();

        List<PersistenceListener> listenersForEntity = 
            persistenceListenersCache.get(entityClass);

        if (listenersForEntity == null) {
            // no list cached yet. Create one.
            listenersForEntity = new ArrayList<PersistenceListener>();
            
            // Several threads may build a list for the same class at the same time. Building is
            // repeated work, but only one list gets cached.
            addAllPersistenceListenersForClass(
            		allListenersMap, listenersForEntity, entityClass
            );
            
            // cache it
            final List<PersistenceListener> oldList = persistenceListenersCache.putIfAbsent(
                entityClass, 
                listenersForEntity
            );
            
            // putIfAbsent returns the list already stored, so the list built here is dropped and
            // every caller shares one instance per class.
            if (oldList != null) {
                // Another thread put one before this so use that.
                listenersForEntity = oldList;
            }
            
        }
        
        return listenersForEntity;
    }
    
    /**
     * ORION - Leads {@link PersistenceListener} to an entity.
     * 
     * @param listenersMap All {@link PersistenceListener} by class.
     * @param persistenceListeners The {@link List} of {@link PersistenceListener} to fill.
     * @param aClass The given entity class.
     */
    public void addAllPersistenceListenersForClass(
    		final Map<Class<?>, PersistenceListener> listenersMap, 
    		final List<PersistenceListener> persistenceListeners, 
    		final Class<?> aClass
    ){
        // One visited set is shared by the whole walk, so an interface reachable by several paths
        // adds its listener only once.
        final Set<Class<?>> visitedClasses = new HashSet<Class<?>>(4);
        addPersistenceListenersExcludingVisited(
        		listenersMap, persistenceListeners, aClass, visitedClasses
        );
    }
    
    /**
     * Similar to {@link #addAllPersistenceListenersForClass(Map, List, Class)}
     * but uses a {@code visitedClasses} set to keep track of visited classes
     * so we dont visit again and again.
     *
     * @param listenersMap
     * @param persistenceListeners
     * @param aClass
     * @param visitedClasses
     */
    private void addPersistenceListenersExcludingVisited(
    		final Map<Class<?>, PersistenceListener> listenersMap, 
    		final List<PersistenceListener> persistenceListeners, 
    		final Class<?> aClass,
    		final Set<Class<?>> visitedClasses
    ) {
        // The walk order sets the listener order: the class, then its interfaces depth-first, then
        // the superclass and its interfaces. For B extends A implements I, the order is B, I, A,
        // then A's interfaces. An interface's superclass is null, so the loop stops after one step
        // for it.
        for (Class<?> currentClass = aClass; currentClass != null; 
             currentClass = currentClass.getSuperclass()) {

            if (!visitedClasses.contains(currentClass)) {
                visitedClasses.add(currentClass);

                final PersistenceListener persistenceListener = 
                	listenersMap.get(currentClass);
                if (persistenceListener != null) {
                    persistenceListeners.add(persistenceListener);
                }
                
                final Class<?>[] cs = currentClass.getInterfaces();
                for (Class<?> anInterface : cs) {
                    addPersistenceListenersExcludingVisited(
                    		listenersMap, persistenceListeners, anInterface, visitedClasses);
                }
            }
        }
    }

    /**
     * ORION - {@link PersistenceListenersCache#initialize(Map)}
     */
	@Override
	public void initialize(Map<Class<?>, PersistenceListener> allListeners) {
		this.allListenersMap = allListeners;
		// The cache is cleared so that lists built from the previous map are not returned.
		resetListenersCache();
	}
    
}
