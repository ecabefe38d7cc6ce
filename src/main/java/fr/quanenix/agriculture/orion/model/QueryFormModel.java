package fr.quanenix.agriculture.orion.model;

import fr.quanenix.agriculture.orion.preference.query.QueryPreferenceModelObject;

/**
 * Modèle d'un formulaire de requête avec préférences de requête.
 * <p>
 * Il porte l'objet critère (une instance de la classe métier interrogée, dont les propriétés reçoivent les valeurs
 * saisies dans le formulaire : {@code queryFormModel.criteriaObject}) et l'objet de préférence de requête
 * ({@code queryFormModel.queryPreferenceModelObject}).
 */
public class QueryFormModel extends PreferenceableFormModel {

    private static final long serialVersionUID = 1L;

    /**
     * L'objet critère du formulaire.
     */
    private Object criteriaObject;

    /**
     * Modèle vide, avec un objet de préférence de requête.
     */
    public QueryFormModel() {
        super(new QueryPreferenceModelObject());
    }

    /**
     * @return l'objet critère du formulaire.
     */
    public Object getCriteriaObject() {
        return criteriaObject;
    }

    /**
     * @param criteriaObject
     *            l'objet critère du formulaire.
     */
    public void setCriteriaObject(Object criteriaObject) {
        this.criteriaObject = criteriaObject;
    }

    /**
     * @return l'objet de préférence de requête, jamais null.
     */
    public QueryPreferenceModelObject getQueryPreferenceModelObject() {
        // The preference object may have been set to another type, or recreated as the generic
        // type by the parent getter. It is then replaced here, keeping only its objectId; its
        // selection and name are lost.
        if (!(getPreferenceObject() instanceof QueryPreferenceModelObject)) {
            QueryPreferenceModelObject queryPreferenceModelObject = new QueryPreferenceModelObject();
            queryPreferenceModelObject.setObjectId(getPreferenceObject().getObjectId());
            setPreferenceObject(queryPreferenceModelObject);
        }
        return (QueryPreferenceModelObject) getPreferenceObject();
    }

    /**
     * @param queryPreferenceModelObject
     *            l'objet de préférence de requête.
     */
    public void setQueryPreferenceModelObject(QueryPreferenceModelObject queryPreferenceModelObject) {
        setPreferenceObject(queryPreferenceModelObject);
    }

    /**
     * Oublie l'objet critère et la préférence sélectionnée.
     */
    @Override
    public void clear() {
        // The parent clear keeps the form identifier; only the selection, name and flag are reset.
        super.clear();
        this.criteriaObject = null;
    }

    /**
     * @return vrai si le modèle n'a pas d'objet critère.
     */
    @Override
    public boolean isEmpty() {
        // Unlike the parent, this ignores the preference part: only the criteria object decides.
        return criteriaObject == null;
    }
}
