package fr.quanenix.agriculture.orion.action.scenario;

import fr.quanenix.agriculture.orion.action.business.SaveAndCloseAction;

/**
 * Action permettant de sauvegarder la visibilité d'un scénario par communauté et de revenir à la liste.
 **/
public class SaveScenarioVisibilityForCommunitiesAndBackAction extends SaveAndCloseAction {
}
