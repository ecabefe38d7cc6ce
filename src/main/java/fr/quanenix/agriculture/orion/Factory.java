package fr.quanenix.agriculture.orion;

/**
 * Fabrique de services, enregistree aupres de l'application sous son nom
 */
public interface Factory {

    /**
     * Name under which this factory is registered with the application.
     */
    String getName();

}
