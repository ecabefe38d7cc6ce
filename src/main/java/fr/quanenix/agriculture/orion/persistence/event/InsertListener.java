package fr.quanenix.agriculture.orion.persistence.event;

/**
 * Listener sur l'insertion des persistentEntity.
 */
public interface InsertListener extends PersistenceListener {

    /**
     * Appelé avant l'insertion d'une entité.
     * @param event evenement precise l'entité.
     * @throws Exception
     */
    public void preInsert(PersistenceEvent event) throws Exception;
    /**
     * Appelé après l'insertion d'une entité.
     * @param event evenement precise l'entité.
     * @throws Exception
     */
    public void postInsert(PersistenceEvent event) throws Exception;
}
