package fr.quanenix.agriculture.orion.view.faces.standard.policy;

/**
 * Affichage de l'image du pied de page
 * 
 */
public final class FooterOwnerViewPolicy extends MAAFStandardImageViewPolicy {

    /**
     * Constructeur ; initialise l'emplacement de l'image
     * 
     */
    public FooterOwnerViewPolicy() {
        // The path is relative to the web application root. getUrl prefixes it with the context
        // path.
        super("img/imgFooter.png");
    }

}
