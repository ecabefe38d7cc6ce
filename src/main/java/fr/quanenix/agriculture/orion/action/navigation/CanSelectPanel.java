package fr.quanenix.agriculture.orion.action.navigation;

/**
 * Action qui sélectionne elle-même un panneau (onglet) : le composant d'onglet cliquable lui donne l'identifiant du
 * panneau à sélectionner au lieu de changer seul l'onglet affiché.
 */
public interface CanSelectPanel {

    /**
     * @param panelId l'identifiant du panneau à sélectionner
     */
    void setPanelId(String panelId);

    /**
     * @return l'identifiant du panneau à sélectionner
     */
    String getPanelId();

}
