package fr.quanenix.agriculture.orion.report.configuration;

import fr.quanenix.agriculture.o2.transaction.Transactional;
import fr.quanenix.agriculture.orion.business.Business;
import fr.quanenix.agriculture.orion.preference.Community;

/**
 * Structure la visibilité d'un rapport pour une communauté.
 */
public class ReportVisibilityForCommunity implements Business {

    /** La communauté concernée par cette visibilité */
    private final Community community;

    /**
     * TRUE si le rapport est visible pour cette communauté, FALSE autrement.
     */
    private boolean visible;

    /**
     * Constructeur.
     * 
     * @param community La commuanuté concernée par cette visibilité
     * @param visible La visibilité
     */
    public ReportVisibilityForCommunity(Community community, boolean visible) {

        // Rejecting a null community here lets getCommunityName dereference it without a check.
        // The community is fixed for the object's lifetime; only the visibility can change.
        if (community == null) {
            throw new NullPointerException("Community cannot be null.");
        }
        this.community = community;
        this.visible = visible;
    }

    /**
     * @return Retourne la communauté.
     */
    public Community getCommunity() {

        return community;
    }

    /**
     * @return Retourne le nom de la communauté.
     */
    public String getCommunityName() {

        return community.getName();
    }

    /**
     * @param visible The visible to set.
     */
    public void setVisible(boolean visible) {

        // Only the visibility changes. The community stays the one given at construction.
        this.visible = visible;
    }

    /**
     * @return Retourne TRUE si le rapport est visible, FALSE autrement.
     */
    @Transactional(readOnly = true)
    public boolean isVisible() {

        return visible;
    }

    /**
     * Casse les associations bidirectionnelles detachees de ce VO.
     */
    @Transactional
    public void breakAssociations() {

    }
}
