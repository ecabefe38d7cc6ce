package fr.quanenix.agriculture.orion.preference.query;

import fr.quanenix.agriculture.orion.model.PreferenceModelObject;
import fr.quanenix.agriculture.orion.preference.QueryPreference;

/**
 * These accessors only rename the parent's objectId and currentSelectedObject fields, so both
 * views share the same values.
 */
@Deprecated
public class QueryPreferenceModelObject  extends PreferenceModelObject {

	/**
	 * Accesseur.
	 * @return l'id de la queryFormPreference en cours.
	 */
	public String getQueryFormPreferenceId() {
		return objectId;
	}

	/**
	 * Accesseur.
	 * @param queryFormPreferenceId l'id de la queryFormPreference en cours.
	 */
	public void setQueryFormPreferenceId(String queryFormPreferenceId) {
		this.objectId = queryFormPreferenceId;
	}
	
	/**
	 * Accesseur.
	 * @return la préférence de requête en cours.
	 */
	public QueryPreference getCurrentQueryPreference() {
		// Throws ClassCastException if the parent field holds another type.
		return (QueryPreference) currentSelectedObject;
	}
	
	/**
	 * Accesseur.
	 * @param currentQueryPreference la préférence de requête en cours.
	 */
	public void setCurrentQueryPreference(QueryPreference currentQueryPreference) {
		this.currentSelectedObject = currentQueryPreference;
	}
}
