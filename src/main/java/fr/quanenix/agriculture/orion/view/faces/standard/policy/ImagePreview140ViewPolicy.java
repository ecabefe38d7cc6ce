package fr.quanenix.agriculture.orion.view.faces.standard.policy;

/**
 * Affichage de l'image d'apercu en 140
 * 
 */
public final class ImagePreview140ViewPolicy extends MAAFStandardImageViewPolicy {

	/**
	 * Constructeur ; initialise l'emplacement de l'image
	 * 
	 */
	public ImagePreview140ViewPolicy() {
		// The path is relative to the web application root. getUrl prefixes it with the context
		// path.
		super("img/imgpreview140.png");
	}

}
