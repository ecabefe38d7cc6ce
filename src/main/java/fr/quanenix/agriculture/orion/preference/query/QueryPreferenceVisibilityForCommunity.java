package fr.quanenix.agriculture.orion.preference.query;

import fr.quanenix.agriculture.o2.transaction.Transactional;
import fr.quanenix.agriculture.orion.business.Business;
import fr.quanenix.agriculture.orion.preference.Community;

/**
 * Représentation de la visibilité de la préférence de requête
 * pour une communauté donnée.
 */
public class QueryPreferenceVisibilityForCommunity implements Business {

	/**
	 * La communauté
	 */
	private final Community community;
	
	/**
	 * Si this est visible. 
	 */
	private boolean visible;
	
	/**
	 * Construit une nouvelle instance.
	 * @param community la communauté.
	 * @param visible si l'instance est visible.
	 */
	public QueryPreferenceVisibilityForCommunity(Community community, boolean visible) {
		// The community is checked once here and is final, so getCommunity and getCommunityName
		// never work on a null community.
		if (community == null) {
			throw new NullPointerException("Community cannot be null.");
		}
		this.community = community;
		this.visible = visible;
	}

	/**
	 * Getter.
	 * @return la communauté.
	 */
	public Community getCommunity() {
		return community;
	}

	/**
	 * 
	 * @return le nom de la communaute associée.
	 */
	public String getCommunityName() {
		return community.getName();
	}
	
	/**
	 * Setter.
	 * @param visible la visiblité de la communauté
	 */
	public void setVisible(boolean visible) {
		// Only the visibility can change after construction, and the community stays fixed. Lists
		// of these are what saveCommunitiesIntoQueryPreference receives.
		this.visible = visible;
	}

	/**
	 * 
	 * @return si la query préférence doit être visible par la communauté.
	 */
	@Transactional
	public boolean isVisible() {
		return visible;
	}
	
	/* (non-Javadoc)
	 * @see fr.quanenix.agriculture.orion.business.Business#breakAssociations()
	 */
	@Transactional
	public void breakAssociations() {
		// Pas d'action particulière.
	}
}
