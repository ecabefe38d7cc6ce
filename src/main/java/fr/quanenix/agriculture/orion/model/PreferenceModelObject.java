package fr.quanenix.agriculture.orion.model;

import java.io.Serializable;

/**
 * Partie « préférence » du modèle d'un formulaire préférençable (formulaire de requête, scénario).
 * <p>
 * Elle porte l'identifiant du formulaire auquel les préférences sont rattachées, le nom saisi par l'utilisateur pour
 * enregistrer la préférence courante, la préférence sélectionnée (à appliquer au formulaire) et l'indicateur de mise à
 * jour forcée (écrasement d'une préférence de même nom sans nouvelle vérification de l'unicité du nom).
 * <p>
 * Les composants de formulaire de requête exposent cet objet dans la vue (attribut {@code preference}).
 */
public class PreferenceModelObject implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Identifiant du formulaire (controllerId) auquel les préférences sont rattachées.
     */
    protected String objectId;

    /**
     * Préférence sélectionnée par l'utilisateur, ou dernière préférence appliquée ou enregistrée.
     */
    protected Object currentSelectedObject;

    /**
     * Nom de la préférence à enregistrer.
     */
    protected String preferenceName;

    /**
     * Mise à jour forcée : la préférence de même nom est écrasée sans contrôle de l'unicité du nom.
     */
    protected Boolean forceUpdate = Boolean.FALSE;

    /**
     * @return l'identifiant du formulaire auquel les préférences sont rattachées.
     */
    public String getObjectId() {
        return objectId;
    }

    /**
     * @param objectId
     *            l'identifiant du formulaire auquel les préférences sont rattachées.
     */
    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    /**
     * @return la préférence sélectionnée, ou null si aucune.
     */
    public Object getCurrentSelectedObject() {
        return currentSelectedObject;
    }

    /**
     * @param currentSelectedObject
     *            la préférence sélectionnée.
     */
    public void setCurrentSelectedObject(Object currentSelectedObject) {
        this.currentSelectedObject = currentSelectedObject;
    }

    /**
     * @return le nom de la préférence à enregistrer.
     */
    public String getPreferenceName() {
        return preferenceName;
    }

    /**
     * @param preferenceName
     *            le nom de la préférence à enregistrer.
     */
    public void setPreferenceName(String preferenceName) {
        this.preferenceName = preferenceName;
    }

    /**
     * @return vrai si la préférence de même nom doit être écrasée sans contrôle ; jamais null.
     */
    public Boolean isForceUpdate() {
        // Comparing against TRUE makes a null field read as false, so callers never get null
        // despite the wrapper type.
        return Boolean.TRUE.equals(forceUpdate);
    }

    /**
     * Accesseur pour les expressions EL (qui ne reconnaissent « is » que pour le type primitif).
     *
     * @return vrai si la préférence de même nom doit être écrasée sans contrôle ; jamais null.
     */
    public Boolean getForceUpdate() {
        return isForceUpdate();
    }

    /**
     * @param forceUpdate
     *            vrai pour écraser la préférence de même nom sans contrôle (null vaut faux).
     */
    public void setForceUpdate(Boolean forceUpdate) {
        // Normalising here keeps the field non-null after every setter call, so toString and
        // isForceUpdate agree.
        this.forceUpdate = Boolean.TRUE.equals(forceUpdate);
    }

    /**
     * Oublie la préférence sélectionnée, le nom saisi et la mise à jour forcée ; l'identifiant du formulaire est
     * conservé.
     */
    public void clear() {
        this.currentSelectedObject = null;
        this.preferenceName = null;
        // Reset to FALSE rather than null, matching the field's initial value.
        this.forceUpdate = Boolean.FALSE;
    }

    /**
     * @return vrai si aucune préférence n'est sélectionnée ni nommée.
     */
    public boolean isEmpty() {
        // A name of only spaces counts as absent: "  " trims to empty. objectId and forceUpdate
        // play no part.
        return currentSelectedObject == null && (preferenceName == null || preferenceName.trim().isEmpty());
    }

    @Override
    public String toString() {
        // The selected preference is left out; only the identifier, name and flag are printed.
        return getClass().getSimpleName() + "[objectId=" + objectId + ", preferenceName=" + preferenceName
                + ", forceUpdate=" + forceUpdate + "]";
    }
}
