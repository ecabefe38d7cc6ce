package fr.quanenix.agriculture.orion.view.faces.standard.policy;

import javax.faces.context.FacesContext;

/**
 * Strategie de vues pour l'affichage d'une image
 * 
 */

public class MAAFStandardImageViewPolicy {

	// ------------ Attributs --------------------------------------------------

	/** Emplacement de l'image */
	private String baseUrl;

	// ------------ Constructeurs ----------------------------------------------

	/**
	 * Constructeur de MAAFStandardImageViewPolicy
	 * 
	 */
	public MAAFStandardImageViewPolicy() {
	}

	/**
	 * Constructeur ; initialise l'emplacement de l'image
	 * 
	 * @param baseUrl
	 *            Emplacement de l'image
	 */
	public MAAFStandardImageViewPolicy(final String baseUrl) {
		this.baseUrl = baseUrl;
	}

	// ------------ Getters/setters --------------------------------------------

	/**
	 * Retourne l'emplacement de l'image
	 * 
	 * @return Emplacement de l'image
	 */
	public String getBaseUrl() {
		return baseUrl;
	}

	/**
	 * Initialise l'emplacement de l'image
	 * 
	 * @param baseUrl
	 *            Emplacement de l'image
	 */
	public void setBaseUrl(final String baseUrl) {
		this.baseUrl = baseUrl;
	}

	// ------------ Methodes publiques -----------------------------------------

	/**
	 * Retourne l'URL complete de l'image
	 * 
	 * @return URL complete de l'image
	 */
	public String getUrl() {
		final String rootPath = this.getRootUrl();

		final StringBuilder urlBuilder = new StringBuilder(rootPath);

		// The slash is always added, so baseUrl must not begin with one. With context path
		// "/orion" and "img/favicon.png" the result is "/orion/img/favicon.png". At the root
		// context the path is "", giving "/img/favicon.png".
		urlBuilder.append("/");
		// If baseUrl was never set, StringBuilder appends the text "null".
		urlBuilder.append(this.getBaseUrl());

		return urlBuilder.toString();
	}

	// ------------ Methodes protegees -----------------------------------------

	/**
	 * Retourne le repertoire visible rendant accessible l'image
	 * 
	 * @return Repertoire visible rendant accessible l'image
	 */
	protected String getRootUrl() {
		// This needs a current JSF request. Outside one, getCurrentInstance returns null and the
		// next line throws.
		final FacesContext facesContext = FacesContext.getCurrentInstance();

		final String contextPath = facesContext.getExternalContext().getRequestContextPath();

		return contextPath;
	}

}
