package fr.quanenix.agriculture.orion.persistence.event;

import java.util.List;
import java.util.Map;

/**
 * Gestion mécanisme génériques des événéments de pérsistance de données.
 * Les classes gérant les évenéments doivent être sous type de "PersistenceListener" (suivant le type d'événement souhaité
 * LoadListener SaveListener ...).
 */
public interface PersistenceListenersCache {

    /**
     * initialisation de la cache.
     * @param listeners
     */
    public void initialize(Map<Class<?>, PersistenceListener> listeners);

    /**
     * Permet de trouver tous les listeners concernés
     * @param entity entité peristante.
     * @return les listeners.
     */
    public List<PersistenceListener> findAllListenersForEntity(Object entity);

}
