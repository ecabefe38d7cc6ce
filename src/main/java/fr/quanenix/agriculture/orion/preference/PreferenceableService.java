package fr.quanenix.agriculture.orion.preference;

import java.util.Collection;

/**
 * Preference operations keyed by a controller identifier. The current user is implied by the
 * method names and is never passed as a parameter. Every method declares Exception, so callers
 * must catch or propagate it. The set and delete methods take the controller id first and the
 * preference second.
 */
public interface PreferenceableService {
	
	/**
	 * Retourne toutes les préférences d'utilisateur sauvées pour un contrôleur. L'objet
	 * <code>PreferenceableService</code> va donc déléguer la recherche au <code>PreferenceService</code>
	 * avec un paramètre controllerId.
	 * @param controllerId controllerId.
	 * @return Les préférérences de l'utilisateur. 
	 */
	public Collection getCurrentUserPreferencesForControllerId(String controllerId) throws Exception;
	
	/**
	 * Retourne toutes les préférences d'utilisateur pour un ecran et pour le management de préférences sauvées pour un contrôleur. L'objet
	 * <code>PreferenceableService</code> va donc déléguer la recherche au <code>PreferenceService</code>
	 * avec un paramètre controllerId.
	 * @param controllerId controllerId.
	 * @return Les préférérences de l'utilisateur. 
	 */
	public Collection getCurrentUserManagementPreferencesForControllerId(String controllerId) throws Exception;
	
	/**
	 * Définis une préférence d'utilisateur existante comme préférence par défaut 
	 * mais le type d'objet défini dans preference à une préférence spécifique. 
	 * L'objet <code>PreferenceableService</code> va donc déléguer la sauvegarde de la préférence
	 * au <code>PreferenceService</code> avec un paramètre controllerId (pour que l'objet
	 * <code>PreferenceService</code> sache de quelle type d'architecture on le veut)   
	 * @param preference (il doit être la préférence par défaut possible de l'utilisateur) 
	 * @param controllerId
	 */
	public void setCurrentUserDefaultPreferenceForControllerId(String controllerId, Object preference) throws Exception;
	
	/**
	 * Supprimer la préférence par défaut d'utisateur et l'archive. L'objet
	 * <code>PreferenceableService</code> va donc déléguer la sauvegarde de la préférence
	 * au <code>PreferenceService</code> avec un paramètre controllerId (pour que l'objet
	 * <code>PreferenceService</code> sache de quelle type d'architecture on le veut)   
	 * @param preference (il doit être la préférence par défaut possible de l'utilisateur) 
	 * @param controllerId
	 */
	public void deleteCurrentUserDefaultPreferenceForControllerId(String controllerId, Object preference) throws Exception;
	
}
