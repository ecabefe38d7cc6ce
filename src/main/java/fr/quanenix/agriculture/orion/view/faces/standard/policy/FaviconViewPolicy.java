package fr.quanenix.agriculture.orion.view.faces.standard.policy;

/**
 * Affichage du favicon associe a ORION
 * 
 */
public final class FaviconViewPolicy extends MAAFStandardImageViewPolicy {

    /**
     * Constructeur ; initialise l'emplacement de l'image
     * 
     */
    public FaviconViewPolicy() {
        // The path is relative to the web application root. getUrl prefixes it with the request
        // context path and a slash.
        super("img/favicon.png");
    }

}
