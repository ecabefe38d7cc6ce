package fr.quanenix.agriculture.orion;

import fr.quanenix.agriculture.orion.factory.PersistenceServiceFactory;

/**
 * Abstract so it is not instantiated directly; it only holds constants.
 */
public abstract class Consts {

    public static final String TEMP_DIR_ROOT = "temp";

    /**
     * Définit le nom par défaut du service de persistence utilisé dans Orion<br>
     * ce nom est le nom complet de la classe du composant PersistenceService
     * 
     */
    public static final String DEFAULT_PERSISTENCE_SERVICE_NAME = PersistenceServiceFactory.class.getName();

    /**
     * Given as class names in strings, so these classes are resolved only when something looks
     * them up by name.
     */
    public static final String DEFAULT_DATA_FILE_PERSISTENCE_SERVICE_NAME = "fr.quanenix.agriculture.orion.factory.DataFilePersistenceServiceFactory";
    public static final String DEFAULT_REPORTING_FILE_PERSISTENCE_SERVICE_NAME = "fr.quanenix.agriculture.orion.factory.ORSFilePersistenceServiceFactory";

}
