package fr.quanenix.agriculture.orion.model;

import fr.quanenix.agriculture.orion.Model;

import java.io.Serializable;

/**
 * Modèle d'un formulaire dont l'état peut être enregistré comme préférence de l'utilisateur (formulaire de requête,
 * scénario).
 * <p>
 * Il porte l'objet {@link PreferenceModelObject} : identifiant du formulaire, nom et préférence sélectionnée. Ce modèle
 * sert aussi de sélection au contrôleur du formulaire, ce qui permet aux listes de gestion des préférences de retrouver
 * l'identifiant du formulaire depuis la dernière transition.
 */
public class PreferenceableFormModel implements Model, Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Partie « préférence » du modèle.
     */
    private PreferenceModelObject preferenceObject;

    /**
     * Modèle avec un objet de préférence générique.
     */
    public PreferenceableFormModel() {
        this(new PreferenceModelObject());
    }

    /**
     * @param preferenceObject
     *            objet de préférence propre au type de formulaire.
     */
    protected PreferenceableFormModel(PreferenceModelObject preferenceObject) {
        // A null object is accepted here and replaced with a generic one by getPreferenceObject on
        // first access.
        this.preferenceObject = preferenceObject;
    }

    /**
     * @return la partie « préférence » du modèle, jamais null.
     */
    public PreferenceModelObject getPreferenceObject() {
        // The setter and the protected constructor accept null, so a generic object is created
        // here; a subclass's specific type is not restored by this fallback.
        if (preferenceObject == null) {
            preferenceObject = new PreferenceModelObject();
        }
        return preferenceObject;
    }

    /**
     * @param preferenceObject
     *            la partie « préférence » du modèle.
     */
    public void setPreferenceObject(PreferenceModelObject preferenceObject) {
        this.preferenceObject = preferenceObject;
    }

    /**
     * Oublie la préférence sélectionnée et le nom saisi.
     */
    @Override
    public void clear() {
        // Goes through the getter so a null preference object is created rather than dereferenced.
        getPreferenceObject().clear();
    }

    /**
     * @return vrai si aucune préférence n'est sélectionnée ni nommée.
     */
    @Override
    public boolean isEmpty() {
        return getPreferenceObject().isEmpty();
    }
}
