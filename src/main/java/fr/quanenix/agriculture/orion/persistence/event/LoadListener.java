package fr.quanenix.agriculture.orion.persistence.event;

/**
 * Listener sur le chargements des persistentEntity.
 */
public interface LoadListener extends PersistenceListener {

    /**
     * Appelé avant le chargement d'une entité.
     * @param event evenement precisant l'entité.
     * @throws Exception
     */
    public void preLoad(PersistenceEvent event) throws Exception;
    /**
     * Appelé après le chargement d'une entité.
     * @param event evenement precisant l'entité.
     * @throws Exception
     */
    public void postLoad(PersistenceEvent event) throws Exception;
}
