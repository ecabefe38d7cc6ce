package fr.quanenix.agriculture.orion.view.faces.standard.policy;

/**
 * Affichage du logo associe au Ministere de l'agriculture
 * 
 */
public final class MarianneViewPolicy extends MAAFStandardImageViewPolicy {

    /**
     * Constructeur ; initialise l'emplacement de l'image
     * 
     */
    public MarianneViewPolicy() {
        super("img/marianne.png");
    }

    /**
     * Retourne l'URL complete de l'image
     * 
     * @return URL complete de l'image
     */
    public String getImg() {
        // getUrl is overridden below, so the image address has to come from the superclass
        // version.
        return super.getUrl();
    }

    /**
     * Retourne l'URL vers le site du Ministere de l'agriculture
     * 
     * @return URL vers le site du Ministere de l'agriculture
     */
    @Override
    public String getUrl() {
        // Here getUrl returns a fixed external link rather than the image. Callers wanting the
        // image must use getImg.
        return "http://agriculture.quanenix.fr/";
    }

}
