package fr.quanenix.agriculture.orion.view.faces.standard.policy;

/**
 * Affichage de l'image d'apercu en 50
 * 
 */
public final class ImagePreview50ViewPolicy extends MAAFStandardImageViewPolicy {

	/**
	 * Constructeur ; initialise l'emplacement de l'image
	 * 
	 */
	public ImagePreview50ViewPolicy() {
		// The path is relative to the web application root. getUrl prefixes it with the context
		// path.
		super("img/imgpreview50.png");
	}

}
