package fr.quanenix.agriculture.orion.preference;

/**
 * Objet dont l'état peut être retenu dans une préférence, puis rétabli depuis elle.
 */
public interface Preferenceable {

    /**
     * @return une préférence qui retient l'état courant de l'objet
     */
    Preference getPreference();

    /**
     * Rétablit l'état de l'objet depuis une préférence.
     *
     * @param preference la préférence à appliquer
     */
    void applyPreference(Preference preference);
}
