package fr.quanenix.agriculture.orion.model;

import fr.quanenix.agriculture.orion.Model;

import java.io.Serializable;

/**
 * Modèle d'un formulaire : l'objet métier édité par la fiche.
 * <p>
 * Les composants de la vue s'y lient par l'expression {@code #{<contrôleur>.formModel.object}}.
 */
public class FormModel implements Model, Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Objet édité (null : aucun objet).
     */
    private Object object;

    public FormModel() {
        super();
    }

    /**
     * @param object
     *            l'objet édité.
     */
    public FormModel(Object object) {
        // A model built with null starts empty, since clear and isEmpty look only at the object.
        this.object = object;
    }

    /**
     * @return l'objet édité, null si aucun.
     */
    public Object getObject() {
        return object;
    }

    /**
     * @param object
     *            le nouvel objet édité (null pour vider le modèle).
     */
    public void setObject(Object object) {
        this.object = object;
    }

    /**
     * Vide le modèle : plus aucun objet n'est édité.
     */
    @Override
    public void clear() {
        this.object = null;
    }

    /**
     * @return vrai si aucun objet n'est édité.
     */
    @Override
    public boolean isEmpty() {
        // Emptiness depends on the object alone, with no other state involved.
        return object == null;
    }

    @Override
    public String toString() {
        return "FormModel[" + object + "]";
    }
}
