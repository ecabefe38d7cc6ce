package fr.quanenix.agriculture.orion.persistence.event;

/**
 * Listener sur la supression des persistentEntity.
 */
public interface DeleteListener extends PersistenceListener {

    /**
     * Appelé avant la supression d'une entité.
     * @param event evenement precise l'entité.
     * @throws Exception
     */
    public void preDelete(PersistenceEvent event) throws Exception;

    /**
     * Appelé après la supression d'une entité.
     * @param event evenement precise l'entity.
     * @throws Exception
     */
    public void postDelete(PersistenceEvent event) throws Exception;
}
