package fr.quanenix.agriculture.orion;

/**
 * Interface marquant un objet comme modèle (au sens MVC).
 */
public interface Model {

    /**
     * Permet le nettoyage de l'instance.
     */
    void clear();

    /**
     * Permet de vérifier que le modèle est null ou vide.
     *
     * @return boolean
     */
    boolean isEmpty();
}
