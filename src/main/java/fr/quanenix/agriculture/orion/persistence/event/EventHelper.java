package fr.quanenix.agriculture.orion.persistence.event;

/**
 * Les listeners qui se déclarent gérant des PersistentEntity reçoivent tous les evenements depuis les bases de données.
 * Ces utilitaires permettent de ne s'intéresser plus qu'aux entity qu'ils intéressent.
 */
public final class EventHelper {

    private EventHelper() {
        // only static method
    }

    /**
     * Va tester si la classe fourni supporte le chargement de la classe persistant.
     * @param entityClass une classe le null est toujours faut
     * @param listenerClass une classe le null est toujours faut
     * @return true si candidate valide intégré ds le présistance service listener.
     */
    public static boolean isCandidate(Class entityClass, Class listenerClass) {
        // A null on either side gives false rather than an exception.
        if (entityClass == null || listenerClass == null) {
            return false;
        }
        // Argument order matters: isCandidate(ArrayList.class, List.class) is true, the reverse is
        // false.
        return listenerClass.isAssignableFrom(entityClass);
    }
}
