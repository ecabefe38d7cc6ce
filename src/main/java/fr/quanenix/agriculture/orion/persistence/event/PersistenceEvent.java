/*
 * Carries what a persistence listener receives about one operation on an entity: the service
 * running it, the entity, its old and new state, its id and a map of dirty fields. The constructor
 * sets only the service and the entity, so oldState, state and id stay null until their setters
 * are called. Every field can be replaced afterwards through its setter.
 */
package fr.quanenix.agriculture.orion.persistence.event;

import fr.quanenix.agriculture.orion.business.PersistentEntity;
import fr.quanenix.agriculture.orion.persistence.EntityState;
import fr.quanenix.agriculture.orion.persistence.PersistenceService;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Class d'evenement de la pérsitance appels.
 */

public class PersistenceEvent {

    private PersistenceService persistenceService;
    private PersistentEntity persistentEntity;
    private EntityState oldState;
    private EntityState state;
    /**
     * Starts as an empty map rather than null, so getDirtyFields returns null only if
     * setDirtyFields was given null.
     */
    private Map dirtyFields = new HashMap();
    private Serializable id;

    public Map getDirtyFields() {
        return dirtyFields;
    }

    /**
     * Swaps in the caller's map rather than filling the existing one.
     */
    public void setDirtyFields(Map dirtyFields) {
        this.dirtyFields = dirtyFields;
    }

    /**
     * Cstor d'un event de pérsitance
     * @param persistenceService gestionnaire de persistance
     * @param persistentEntity PersistentEntity en cours
     */
    public PersistenceEvent(PersistenceService persistenceService, PersistentEntity persistentEntity) {
        this.persistenceService = persistenceService;
        this.persistentEntity = persistentEntity;
    }

    public PersistenceService getPersistenceService() {
        return persistenceService;
    }

    public void setPersistenceService(PersistenceService persistenceService) {
        this.persistenceService = persistenceService;
    }

    public PersistentEntity getPersistentEntity() {
        return persistentEntity;
    }

    public void setPersistentEntity(PersistentEntity persistentEntity) {
        this.persistentEntity = persistentEntity;
    }

    public EntityState getOldState() {
        return oldState;
    }

    public void setOldState(EntityState oldState) {
        this.oldState = oldState;
    }

    public EntityState getState() {
        return state;
    }

    public void setState(EntityState state) {
        this.state = state;
    }

    public Serializable getId() {
        return id;
    }

    public void setId(Serializable id) {
        this.id = id;
    }
}
