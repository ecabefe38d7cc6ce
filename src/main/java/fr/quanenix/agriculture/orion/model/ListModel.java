package fr.quanenix.agriculture.orion.model;

import fr.quanenix.agriculture.orion.Model;

import java.util.Collection;

/**
 * Modèle d'une liste : la collection ordonnée des objets affichés par la liste.
 * <p>
 * La couche de vue en fournit son implémentation (en JSF, {@code FacesListModel}, qui sert aussi de modèle de données
 * aux composants itératifs) ; sans vue, le contrôleur de liste utilise
 * {@link fr.quanenix.agriculture.orion.controller.list.ListController.DefaultListModel}.
 * <p>
 * Les positions sont comptées à partir de 0, dans l'ordre de la collection.
 */
public interface ListModel extends Model {

    /**
     * Ajoute un objet à la fin de la liste.
     *
     * @param object
     *            l'objet à ajouter
     */
    void addObject(Object object);

    /**
     * @param index
     *            position de l'objet (à partir de 0)
     * @return l'objet à cette position, ou null si le modèle ne permet pas l'accès par position.
     */
    Object getObjectAt(int index);

    /**
     * @return les objets de la liste (la collection du modèle elle-même, pas une copie).
     */
    Collection getObjects();

    /**
     * Remplace les objets de la liste.
     *
     * @param objects
     *            les nouveaux objets, non null
     */
    void setObjects(Collection objects);

    /**
     * Retire un objet de la liste.
     *
     * @param object
     *            l'objet à retirer
     */
    void removeObject(Object object);

    /**
     * Retire des objets de la liste.
     *
     * @param objects
     *            les objets à retirer
     */
    void removeObjects(Collection objects);

    /**
     * @param object
     *            l'objet cherché
     * @return la position de l'objet dans la liste, -1 s'il n'y est pas.
     */
    int findObject(Object object);

    /**
     * @return le nombre d'objets de la liste.
     */
    int getSize();
}
