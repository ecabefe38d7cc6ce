package fr.quanenix.agriculture.orion.query;

/**
 * Objet dont la comparaison des chaînes peut tenir compte ou non de la casse.
 */
public interface CaseSensitiveable {

    /**
     * @return true si la casse est prise en compte
     */
    boolean isCaseSensitive();

    /**
     * @param caseSensitive
     *            true pour tenir compte de la casse
     */
    void setCaseSensitive(boolean caseSensitive);
}
