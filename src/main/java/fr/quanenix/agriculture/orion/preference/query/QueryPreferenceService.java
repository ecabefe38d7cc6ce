package fr.quanenix.agriculture.orion.preference.query;

import fr.quanenix.agriculture.orion.preference.PreferenceableService;
import fr.quanenix.agriculture.orion.preference.QueryPreference;
import fr.quanenix.agriculture.orion.query.Query;

import java.util.Collection;
import java.util.List;

/**
 * Service de preference. On peut recuperer des preferences et 
 * les sauver. 
 */
public interface QueryPreferenceService extends PreferenceableService {
	
	/**
	 * Retourne toutes les préférences d'utilisateur pour l'écran de management de 
	 * préférences sauvées pour la queryFormId en paramètre.
	 * @param queryFormId L'identifiant du formulaire de requete.
	 * @return Les préférérences de l'utilisateur correspondant à la requete en param.
	 */
	Collection getQueryPreferencesForManagement(String queryFormId) throws Exception;
	
	/**
	 * Retourne toutes les préférences d'utilisateur en plus des préférences d'utilisateurs 
	 * appartenant à la communauté de l'utilisteur courant.
	 * @param queryFormId L'identifiant du formulaire de requete.
	 * @return Les préférérences de l'utilisateur correspondant à la requete en param.
	 */
	Collection getAllQueryPreferencesForQueryForm(String queryFormId) throws Exception;
	
	/**
	 * Définis une préférence comme préférence par défaut de 
	 * l'utilisateur pour la queryFormId en param.
	 * @param preference (il doit être la préférence par défaut possible de l'utilisateur)
	 * @param queryFormId 
	 */
	void setCurrentUserDefaultQueryPreference(QueryPreference preference, String queryFormId)  throws Exception;
	
	/**
	 * Supprime la préférence par defaut de l'utilisateur pour la queryFormId en param.
	 * @param queryFormId 
	 */
	void deleteCurrentUserDefaultPreference(QueryPreference preference, String queryFormId) throws Exception;
	
	/**
	 * Retourne la préférence par défaut de l'utilisateur courant.
	 * @param queryFormId 
	 * @return la préférence par défaut de l'utilisateur courant.
	 */
	QueryPreference getCurrentUserDefaultPreference(String queryFormId) throws Exception;
	
	/**
	 * @param name non de la préferénce.
	 * @param queryFormPreferenceId 
	 * @return une préférence de l'utilisateur selon son nom.
	 * @throws Exception Erreur technique pour alimenter l'objet metier.
	 */
	QueryPreference getCurrentUserQueryPreferenceByName(String name, String queryFormPreferenceId) throws Exception;
	
	/**
	 * @param queryPrefId istance d'objet
	 * @return importe l'objet de la base sur cet objet.
	 */
	QueryPreference getQueryPreferenceById(Long queryPrefId) throws Exception;
	
	/**
	 * recharge une query preference issue session lors du depilage de la wizard
	 * @param queryPreference l'objet a raffraichir.
	 */
	void refreshQueryPreference(QueryPreference queryPreference) throws Exception;
	
	/**
	 * sauvegarde d'une nouvelle préférence pour l'utilisateur.
	 */
	QueryPreference saveNewQueryPreference(String name, Query query, String queryFormId) throws Exception;
	
	
	/**Retourne les la liste des communautés  
	 *  de l'utilisateur avec la visibilité de la query pour chaque communauté de la liste.
	 * @param pref la preference de query en cours. 
	 */
	List<QueryPreferenceVisibilityForCommunity> getCurrentUserCommunitiesVisibilityForQueryPreference(QueryPreference pref) throws Exception;
	
	/**
	 * Met à jour chaque preference en ajoutant la communauté à la liste de partage ou en la retirant. 
	 * @param qrefPref preference de query à traiter.
	 * @param visibilities liste des communautés de l'utilisateur et de la visibilité par les acteurs de ces communautés.
	 */
	void saveCommunitiesIntoQueryPreference(QueryPreference qrefPref, List<QueryPreferenceVisibilityForCommunity> visibilities) throws Exception;
	
}
