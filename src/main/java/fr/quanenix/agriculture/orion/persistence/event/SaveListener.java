package fr.quanenix.agriculture.orion.persistence.event;

/**
 * Listener sur la sauvegarde des persistentEntity.
 */
public interface SaveListener extends PersistenceListener {

    /**
     * Appelé avant la sauvegarde d'une entité.
     * @param event evenement precise l'entité.
     * @throws Exception
     */
    public void preSave(PersistenceEvent event) throws Exception;
    /**
     * Appelé après la sauvegarde d'une entité.
     * @param event evenement precise l'entité.
     * @throws Exception
     */
    public void postSave(PersistenceEvent event) throws Exception;
}
