package fr.quanenix.agriculture.orion.persistence.event;

/**
 * Listener sur la modification des persistentEntity.
 */
public interface UpdateListener extends PersistenceListener {

    /**
     * Appelé avant la modifca d'une entité.
     * @param event evenement precise l'entité.
     * @throws Exception
     */
    public void preUpdate(PersistenceEvent event) throws Exception;
    /**
     * Appelé après la modifica d'une entité.
     * @param event evenement precise l'entité.
     * @throws Exception
     */
    public void postUpdate(PersistenceEvent event) throws Exception;
}
