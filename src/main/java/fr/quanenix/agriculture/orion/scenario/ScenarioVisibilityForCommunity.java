package fr.quanenix.agriculture.orion.scenario;

import fr.quanenix.agriculture.o2.transaction.Transactional;
import fr.quanenix.agriculture.orion.business.Business;
import fr.quanenix.agriculture.orion.preference.Community;

public class ScenarioVisibilityForCommunity implements Business {

    private final Community community;

    private boolean visible;

    public ScenarioVisibilityForCommunity(final Community community, final boolean visible) {
        // The community is rejected at construction so that getCommunityName can dereference the
        // final field without a null check.
        if (community == null) {
            throw new NullPointerException("Community cannot be null.");
        }
        this.community = community;
        this.visible = visible;
    }
    /**
     * Retourne la communauté concernée.
     * @return la communauté.
     */
    public Community getCommunity() {
        return community;
    }

    /**
     * @return Le nom de la communauté.
     */
    public String getCommunityName() {
        return community.getName();
    }

    /**
     * Définit la préférence comme visible ou invisible pour la communauté courante.
     * @param visible true pour visibilité accordée.
     */
    public void setVisible(final boolean visible) {
        // Only the visibility flag can change after construction. The community stays fixed for
        // the life of the object.
        this.visible = visible;
    }

    /**
     * @return True si la préférence est visible, false sinon.
     */
    @Transactional
    public boolean isVisible() {
        return this.visible;
    }

    /**
     * Aucune association à casser pour cet objet.
     */
    @Transactional
    public void breakAssociations() {
    }
}
